/*
 * Shows an image as the background of a Button, ImageButton, ImageView or ConstraintLayout, first
 * looking for a file of the given name in ServicePageActivity.imageDirectory and otherwise
 * downloading it. Each constructor records one target and a mode, then decodes the cached file
 * synchronously; if that yields a bitmap, it calls onPostExecute at once on the calling thread.
 * Otherwise it starts the AsyncTask with one URL. doInBackground decodes the download, may write
 * it back to the cache directory, and adds 10 to mode on failure so that onPostExecute shows a
 * fallback instead.
 */
package app.ui;

import base.BaseActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.telvovo.CartDefActivity;
import com.telvovo.ServicePageActivity;
import com.haj_ziyarat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import util.StringUtils;

public final class ImageLoadTask extends AsyncTask {
    
    /**
     * Created on the first download; each doInBackground call then holds it for the whole fetch,
     * decode and save.
     */
    public static Object LOCK;
    public ConstraintLayout container;
    public BaseActivity host;
    public Button button;
    public ImageButton imageButton;
    public ImageView imageView;
    public String fileName;
    /**
     * Chooses the target in onPostExecute: 1 button, 2 imageButton, 3 imageView, 4 container; 11
     * to 14 are the same targets after doInBackground marked a failure.
     */
    public int mode;
    /**
     * Resource set as background in modes 11 and 12 after a failed download.
     */
    public int placeholderRes;
    
    /**
     * Wide buttons get default_img2 as their placeholder and others keep default_img1, judged by
     * width against height at construction; a button not yet laid out reports 0 for both and keeps
     * default_img1.
     */
    public ImageLoadTask(CartDefActivity activity, ImageButton button, String baseUrl, String imageName) {
        super();
        this.container = null;
        this.host = null;
        this.button = null;
        this.imageButton = null;
        this.imageView = null;
        this.fileName = "tmp_file.png";
        this.mode = 0;
        this.placeholderRes = R.drawable.default_img1;
        if (button.getWidth() > button.getHeight()) {
            this.placeholderRes = R.drawable.default_img2;
        }

        this.host = activity;
        this.mode = 2;
        this.imageButton = button;
        this.fileName = imageName;
        // An empty imageName skips the cache lookup and downloads at once; any other name is tried
        // from the cache first.
        if (imageName.equals("")) {
            String url = android.support.v4.media.StringSteps.a(baseUrl, imageName);
            String[] urls = new String[]{url};
            this.execute((Object[]) urls);
        } else {
            try {
                // A missing file, an I/O error, or a file decodeStream cannot read (null, turned
                // into FileNotFoundException) all land in the catch, which downloads instead.
                File file = new File(ServicePageActivity.imageDirectory, this.fileName);
                FileInputStream stream = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap == null)
                    throw new FileNotFoundException(file.getPath());
                // A cache hit is applied here on the constructing thread, without starting the
                // task at all.
                this.onPostExecute(bitmap);
            } catch (Exception e) {
                // The task runs once with a single parameter, the string StringSteps.a returns for
                // baseUrl and imageName.
                String url = android.support.v4.media.StringSteps.a(baseUrl, imageName);
                String[] urls = new String[]{url};
                this.execute((Object[]) urls);
            }
        }
    }

    /**
     * ImageView target with a caller-chosen placeholder; after a failed download mode 13 leaves
     * the view's background unchanged.
     */
    public ImageLoadTask(BaseActivity activity, ImageView imageView, String baseUrl, String imageName, int placeholder) {
        super();
        this.container = null;
        this.host = null;
        this.button = null;
        this.imageButton = null;
        this.imageView = null;
        this.fileName = "tmp_file.png";
        this.mode = 0;
        this.placeholderRes = R.drawable.default_img1;
        this.placeholderRes = placeholder;
        this.host = activity;
        this.mode = 3;
        this.imageView = imageView;
        this.fileName = imageName;
        try {
            File file = new File(ServicePageActivity.imageDirectory, this.fileName);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null)
                throw new FileNotFoundException(file.getPath());
            this.onPostExecute(bitmap);
        } catch (Exception e) {
            String url = android.support.v4.media.StringSteps.a(baseUrl, imageName);
            String[] urls = new String[]{url};
            this.execute((Object[]) urls);
        }
    }

    /**
     * Button target; after a failed download mode 11 sets the given placeholder resource as its
     * background.
     */
    public ImageLoadTask(BaseActivity activity, Button button, String baseUrl, String imageName, int placeholder) {
        super();
        this.container = null;
        this.host = null;
        this.button = null;
        this.imageButton = null;
        this.imageView = null;
        this.fileName = "tmp_file.png";
        this.mode = 0;
        this.placeholderRes = R.drawable.default_img1;
        this.placeholderRes = placeholder;
        this.host = activity;
        this.mode = 1;
        this.button = button;
        this.fileName = imageName;
        try {
            File file = new File(ServicePageActivity.imageDirectory, this.fileName);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null)
                throw new FileNotFoundException(file.getPath());
            this.onPostExecute(bitmap);
        } catch (Exception e) {
            String url = android.support.v4.media.StringSteps.a(baseUrl, imageName);
            String[] urls = new String[]{url};
            this.execute((Object[]) urls);
        }
    }

    /**
     * Layout background; when not cached it always downloads from the business pictures path
     * of the host setting.
     */
    public ImageLoadTask(ConstraintLayout layout, String imageName) {
        super();
        this.container = null;
        this.host = null;
        this.button = null;
        this.imageButton = null;
        this.imageView = null;
        this.fileName = "tmp_file.png";
        this.mode = 0;
        this.placeholderRes = R.drawable.default_img1;
        this.placeholderRes = R.id.bg;
        // The layout's context is cast to BaseActivity, so the layout must live in one; host
        // supplies the resources and the media-scan context.
        this.host = (BaseActivity) layout.getContext();
        this.mode = 4;
        this.container = layout;
        this.fileName = imageName;
        try {
            File file = new File(ServicePageActivity.imageDirectory, this.fileName);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null)
                throw new FileNotFoundException(file.getPath());
            this.onPostExecute(bitmap);
        } catch (Exception e) {
            String url = android.support.v4.media.StringSteps.a(layout.getContext().getString(R.string.host) + "/pics/business/", imageName);
            String[] urls = new String[]{url};
            this.execute((Object[]) urls);
        }
    }

    /**
     * Runs on the UI thread when the task ends, or directly from a constructor on a cache hit.
     * Mode 2 gets a circular RoundedBitmapDrawable and every other mode a plain BitmapDrawable, so
     * rounded is non-null only in mode 2.
     */
    public final void onPostExecute(Bitmap bitmap) {
        RoundedBitmapDrawable rounded = null;
        BitmapDrawable drawable = null;
        if (this.mode == 2) {
            rounded = RoundedBitmapDrawableFactory.create(this.host.getResources(), bitmap);
            rounded.setCircular(true);
        } else {
            drawable = new BitmapDrawable(this.host.getResources(), bitmap);
        }
        // modes 1-4 show the loaded image, 11-14 are the same targets after a failed download
        int currentMode = this.mode;
        if (currentMode == 1) {
            this.button.setBackground(drawable);
        } else if (currentMode == 2) {
            this.imageButton.setBackground(rounded);
        } else if (currentMode == 3) {
            this.imageView.setBackground(drawable);
        } else if (currentMode == 4) {
            this.container.setBackground(drawable);
        } else if (currentMode == 11) {
            this.button.setBackgroundResource(this.placeholderRes);
        } else if (currentMode == 12) {
            this.imageButton.setBackgroundResource(this.placeholderRes);
        } else if (currentMode == 13) {
        } else {
            // In mode 14 a file name starting with sb leads to one more layout load, using the
            // name StringUtils.concat builds from StringSteps.b("b"),
            // ServicePageActivity.businessId and .png.
            if (currentMode == 14 && this.fileName.indexOf("sb") == 0) {
                String name = StringUtils.concat(android.support.v4.media.StringSteps.b("b"), ServicePageActivity.businessId, ".png");
                // The constructor starts the load itself, so the new instance need not be kept.
                new ImageLoadTask(this.container, name);
            }
        }
    }
    
    @Override
    public final Object doInBackground(Object[] params) {
        // Runs on a background thread with the one URL string given to execute; the bitmap it
        // returns, possibly null, goes to onPostExecute.
        String s = ((String[]) params)[0];
        if (LOCK == null) {
            LOCK = new Object();
        }

        // Holding LOCK through the fetch, decode and save lets only one holder of this lock object
        // download at a time.
        synchronized (LOCK) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(s);
                InputStream in = url.openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 with inSampleSize 2 halves each side: a 1000x800 image decodes to
                // 500x400 at 2 bytes per pixel, about 400 KB instead of 3.2 MB as ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(in, null, options);

                // Only with storage permission is the image saved under fileName, so a later
                // constructor for the same name finds it in the cache.
                if (ServicePageActivity.storagePermissionGranted) {
                    File file = new File(ServicePageActivity.imageDirectory, this.fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    // A name containing .png after its first character is saved as lossless PNG;
                    // any other name, including one that starts with .png, as JPEG at quality 85.
                    if (this.fileName.indexOf(".png") > 0) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    }
                    out.flush();
                    out.close();

                    String path = file.getAbsolutePath();
                    String[] paths = new String[]{path};
                    // The media scanner is told about the new file; MediaScanListener ignores the
                    // outcome.
                    MediaScannerConnection.scanFile(host, paths, null, new MediaScanListener());
                }
            } catch (OutOfMemoryError e) {
                // the mode stays as it is
            } catch (MalformedURLException e) {
                // An unparseable URL always marks the load failed, so onPostExecute uses the
                // fallback branch.
                this.mode += 10;
            } catch (Exception e) {
                // only a missing image switches to the placeholder
                if (bitmap == null) {
                    // A failure after a successful decode, such as a write error, keeps the mode
                    // so the downloaded bitmap is still shown.
                    this.mode += 10;
                }
            }

            return bitmap;
        }
    }

    /**
     * Generic AsyncTask callback; it casts the result and forwards to the typed overload, which
     * does the work.
     */
    @Override
    public final void onPostExecute(Object obj) {
        this.onPostExecute((Bitmap) obj);
    }
}
