package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.AppServer.Answer;

/**
 * The socket answers for shifts and reservations, from the "shift" and "reserve" records,
 * and for a month's reservable days ("shiftdays": a 32-character mask, day d at index
 * d, '1' reservable), a day's subjects ("subject") and a record's classes ("class").
 * A shift setting holds, for one business, service (iditem) and month (yyyymm), the day it is for
 * (month_day 1..31, or week_day 1 Saturday .. 7 Friday, 0 every day) and its times; a setting stays
 * in force in later months until one is saved for them. A day's reservable times run from each
 * shift's start every service_time + gap_time minutes; a taken time is shown with " *" after it,
 * "****" parts the shifts.
 */
final class CalendarAnswers {
    static final String[] SETTING_FIELDS = {"service_time", "gap_time", "staff_count", "reserve_price",
            "from_time1", "to_time1", "from_time2", "to_time2", "from_time3", "to_time3"};

    static List<byte[]> answer(String command, Map<String, String> request) {
        Records records = AppServer.records;
        String business = request.getOrDefault("idbusiness", "");
        String item = request.getOrDefault("iditem", "");
        Answer answer;
        switch (command) {
            case "get_shift_setting": {
                // The day's own setting, else the every-day one in force.
                Map<String, String> setting = inForce(business, item, request.getOrDefault("yyyymm", ""),
                        request.getOrDefault("month_day", ""), request.getOrDefault("week_day", ""));
                if (setting == null) {
                    setting = inForce(business, item, request.getOrDefault("yyyymm", ""), "0", "0");
                }
                answer = new Answer(command);
                for (String field : SETTING_FIELDS) {
                    answer.put(setting == null ? "" : setting.getOrDefault(field, ""));
                }
                break;
            }
            case "set_shift_setting": {
                String fault = checkSetting(request);
                if (fault != null) {
                    answer = new Answer("msg").put(fault);
                    break;
                }
                Map<String, String> setting = new LinkedHashMap<>();
                for (String key : new String[] {"yyyymm", "month_day", "week_day"}) {
                    setting.put(key, request.getOrDefault(key, ""));
                }
                setting.put("business", business);
                setting.put("item", item);
                for (String field : SETTING_FIELDS) {
                    setting.put(field, request.getOrDefault(field, ""));
                }
                String id = "i7-s" + business + "-" + item + "-" + request.getOrDefault("yyyymm", "") + "-"
                        + request.getOrDefault("month_day", "") + "-" + request.getOrDefault("week_day", "");
                records.put("shift", id, setting);
                answer = new Answer("msg_back").put("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0634\u06cc\u0641\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f");
                break;
            }
            case "delete_shift_setting": {
                for (Map<String, String> row : records.find("shift", "business", business, "item", item,
                        "yyyymm", request.getOrDefault("yyyymm", ""))) {
                    records.delete("shift", row.get("id"));
                }
                answer = new Answer("msg").put("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0634\u06cc\u0641\u062a \u062d\u0630\u0641 \u0634\u062f");
                break;
            }
            case "get_shift_list": {
                List<String> times = dayTimes(business, item, request.getOrDefault("reserve_date", ""),
                        request.getOrDefault("week_day", "0"));
                answer = new Answer(command).count(times.size());
                for (String time : times) {
                    answer.put(time);
                }
                break;
            }
            case "get_admin_shift_list": {
                // The month's reservations, "dd hh:mm name", as many as fit in one answer.
                String month = request.getOrDefault("reserve_date", "") + "/";
                List<String> lines = new ArrayList<>();
                int size = 0;
                for (Map<String, String> row : records.find("reserve", "business", business, "item", item)) {
                    if (row.get("date").startsWith(month)) {
                        String line = row.get("date").substring(month.length()) + " " + row.get("time") + " " + row.get("name");
                        line = line.substring(0, Math.min(line.length(), 200));
                        if (lines.size() < 100 && (size += line.length() + 1) < 3800) {
                            lines.add(line);
                        }
                    }
                }
                lines.sort(null);
                answer = new Answer("get_shift_list").count(lines.size());
                for (String line : lines) {
                    answer.put(line);
                }
                break;
            }
            case "get_reserve_data": {
                Map<String, String> row = reservation(business, item, request);
                answer = new Answer(command).put(row == null ? "" : row.get("name"))
                        .put(row == null ? "" : row.get("mobile")).put(row == null ? "" : row.get("detail"))
                        .put(time(request));
                break;
            }
            case "set_reserve_data": {
                String date = request.getOrDefault("reserve_date", "");
                if (request.getOrDefault("name", "").isBlank() || request.getOrDefault("mobile", "").isBlank()
                        || !request.getOrDefault("week_day", "").matches("[1-7]")) {
                    answer = new Answer("msg").put("\u0646\u0627\u0645\u060c \u0634\u0645\u0627\u0631\u0647 \u062a\u0645\u0627\u0633 \u0648 \u0631\u0648\u0632 \u0647\u0641\u062a\u0647 \u0644\u0627\u0632\u0645 \u0627\u0633\u062a");
                    break;
                }
                if (!dayTimes(business, item, date, request.getOrDefault("week_day", "0"))
                        .contains(request.getOrDefault("reserve_time", ""))) {
                    answer = new Answer("msg").put("\u0627\u06cc\u0646 \u0632\u0645\u0627\u0646 \u0642\u0627\u0628\u0644 \u0631\u0632\u0631\u0648 \u0646\u06cc\u0633\u062a");
                    break;
                }
                String id = "i7-r" + business + "-" + item + "-" + date + "-" + time(request);
                Map<String, String> row = new LinkedHashMap<>();
                row.put("business", business);
                row.put("item", item);
                row.put("date", date);
                row.put("time", time(request));
                row.put("week_day", request.getOrDefault("week_day", ""));
                row.put("member", request.getOrDefault("idmember", ""));
                for (String key : new String[] {"name", "mobile", "detail"}) {
                    row.put(key, request.getOrDefault(key, ""));
                }
                records.put("reserve", id, row);
                answer = new Answer("msg_back").put("\u0646\u0648\u0628\u062a \u062b\u0628\u062a \u0634\u062f");
                break;
            }
            case "delete_reserve_data": {
                Map<String, String> row = reservation(business, item, request);
                if (row == null) {
                    answer = new Answer("msg").put("\u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0632\u0645\u0627\u0646 \u0646\u0648\u0628\u062a\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647");
                    break;
                }
                records.delete("reserve", row.get("id"));
                answer = new Answer("msg_back").put("\u0646\u0648\u0628\u062a \u0644\u063a\u0648 \u0634\u062f");
                break;
            }
            case "get_shift_days":
            case "set_shift_days": {
                String id = "i7-d" + business + "-" + item + "-" + request.getOrDefault("yyyymm", "");
                if (command.equals("set_shift_days")) {
                    records.put("shiftdays", id, Map.of("days", request.getOrDefault("reserve_days", "")));
                    answer = new Answer("msg").put("روزهای نوبت دهی ذخیره شد");
                } else {
                    Map<String, String> days = records.get("shiftdays", id);
                    answer = new Answer(command).put(days == null ? "0".repeat(32) : days.get("days"));
                }
                break;
            }
            case "get_subject_list": {
                List<Map<String, String>> rows = records.find("subject", "business", business,
                        "date", request.getOrDefault("subject_date", ""));
                answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id")).put(row.get("title"));
                }
                break;
            }
            case "get_subject_data":
            case "set_subject_data":
            case "delete_subject_data": {
                String id = request.getOrDefault("idsubject", "0");
                Map<String, String> row = records.get("subject", id);
                if (command.equals("set_subject_data") && request.getOrDefault("title", "").isBlank()) {
                    answer = new Answer("msg").put("عنوان موضوع لازم است");
                } else if (command.equals("set_subject_data")) {
                    Map<String, String> subject = new LinkedHashMap<>();
                    subject.put("business", business);
                    subject.put("date", row != null ? row.get("date") : request.getOrDefault("subject_date", ""));
                    subject.put("title", request.get("title"));
                    records.put("subject", row != null ? id : records.nextId("subject"), subject);
                    answer = new Answer("msg_back").put("موضوع ذخیره شد");
                } else if (row == null) {
                    answer = new Answer("msg").put("موضوع یافت نشد");
                } else if (command.equals("delete_subject_data")) {
                    records.delete("subject", id);
                    answer = new Answer("msg_back").put("موضوع حذف شد");
                } else {
                    answer = new Answer(command).put(row.get("title"));
                }
                break;
            }
            case "set_class_data":
            case "delete_class_data": {
                String id = "i7-c" + business + "-" + item + "-" + request.getOrDefault("idlog", "") + "-"
                        + request.getOrDefault("class_date", "");
                if (command.equals("set_class_data")) {
                    records.put("class", id, Map.of("business", business, "item", item,
                            "log", request.getOrDefault("idlog", ""), "date", request.getOrDefault("class_date", "")));
                    answer = new Answer("msg_back").put("کلاس تعریف شد");
                } else if (records.get("class", id) == null) {
                    answer = new Answer("msg").put("در این روز کلاسی تعریف نشده است");
                } else {
                    records.delete("class", id);
                    answer = new Answer("msg_back").put("کلاس حذف شد");
                }
                break;
            }
            default:
                return null;
        }
        List<byte[]> packets = new ArrayList<>();
        packets.add(answer.bytes());
        return packets;
    }

    /** The setting for these day keys in the latest month up to yyyymm, or null. */
    static Map<String, String> inForce(String business, String item, String yyyymm, String monthDay, String weekDay) {
        Map<String, String> found = null;
        for (Map<String, String> row : AppServer.records.find("shift", "business", business, "item", item,
                "month_day", monthDay, "week_day", weekDay)) {
            if (row.get("yyyymm").compareTo(yyyymm) <= 0 && (found == null || row.get("yyyymm").compareTo(found.get("yyyymm")) > 0)) {
                found = row;
            }
        }
        return found;
    }

    /** The reservable times of a day (yyyy/mm/dd): its own setting, else its week day's, else every day's. */
    static List<String> dayTimes(String business, String item, String date, String weekDay) {
        List<String> times = new ArrayList<>();
        String[] ymd = date.split("/");
        if (ymd.length != 3 || !ymd[2].matches("\\d{1,2}")) {
            return times;
        }
        String yyyymm = ymd[0] + ymd[1];
        Map<String, String> setting = inForce(business, item, yyyymm, String.valueOf(Integer.parseInt(ymd[2])), "0");
        if (setting == null) {
            setting = inForce(business, item, yyyymm, "0", weekDay);
        }
        if (setting == null) {
            setting = inForce(business, item, yyyymm, "0", "0");
        }
        if (setting == null) {
            return times;
        }
        int step = Integer.parseInt(setting.get("service_time")) + Integer.parseInt(setting.get("gap_time"));
        for (int shift = 1; shift <= 3; shift++) {
            String from = setting.getOrDefault("from_time" + shift, "");
            if (from.isEmpty()) {
                continue;
            }
            if (!times.isEmpty()) {
                times.add("****");
            }
            int end = minutes(setting.get("to_time" + shift));
            for (int t = minutes(from); t + Integer.parseInt(setting.get("service_time")) <= end && times.size() < 100; t += step) {
                String time = String.format(Locale.ROOT, "%02d:%02d", t / 60, t % 60);
                boolean taken = !AppServer.records.find("reserve", "business", business, "item", item,
                        "date", date, "time", time).isEmpty();
                times.add(taken ? time + " *" : time);
            }
        }
        return times;
    }

    /** A fault in a shift setting the user typed, or null. */
    static String checkSetting(Map<String, String> request) {
        try {
            int serviceTime = Integer.parseInt(request.get("service_time"));
            Integer.parseInt(request.get("gap_time"));
            Integer.parseInt(request.get("staff_count"));
            // Months 1 to 6 have 31 days, the rest 30 (29 in Esfand but in a leap year).
            int month = Integer.parseInt(request.getOrDefault("yyyymm", "").substring(4)), monthDay = Integer.parseInt(request.getOrDefault("month_day", ""));
            if (month < 1 || month > 12 || monthDay > (month <= 6 ? 31 : 30)) {
                return "ماه " + month + " روز " + monthDay + " ندارد";
            }
            for (int shift = 1; shift <= 3; shift++) {
                if (request.containsKey("from_time" + shift)
                        && minutes(request.get("from_time" + shift)) + serviceTime > minutes(request.get("to_time" + shift))) {
                    return "\u0633\u0627\u0639\u062a \u067e\u0627\u06cc\u0627\u0646 \u0634\u06cc\u0641\u062a " + shift
                            + " \u0628\u0627\u06cc\u062f \u0628\u0639\u062f \u0627\u0632 \u0634\u0631\u0648\u0639 \u0622\u0646 \u0628\u0627\u0634\u062f";
                }
            }
            return null;
        } catch (RuntimeException e) {
            return "\u0645\u0642\u062f\u0627\u0631\u0647\u0627 \u0628\u0627\u06cc\u062f \u0639\u062f\u062f \u0648 \u0633\u0627\u0639\u062a\u0647\u0627 \u0628\u0647 \u0634\u06a9\u0644 08:30 \u0628\u0627\u0634\u0646\u062f";
        }
    }

    // "08:30" is 510; anything else throws.
    static int minutes(String time) {
        String[] hm = time.split(":");
        int h = Integer.parseInt(hm[0]), m = Integer.parseInt(hm[1]);
        if (hm.length != 2 || h > 23 || m > 59) {
            throw new IllegalArgumentException(time);
        }
        return h * 60 + m;
    }

    // The time the request names, without the " *" of a taken time.
    static String time(Map<String, String> request) {
        return request.getOrDefault("reserve_time", "").replace(" *", "");
    }

    static Map<String, String> reservation(String business, String item, Map<String, String> request) {
        List<Map<String, String>> rows = AppServer.records.find("reserve", "business", business, "item", item,
                "date", request.getOrDefault("reserve_date", ""), "time", time(request));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
