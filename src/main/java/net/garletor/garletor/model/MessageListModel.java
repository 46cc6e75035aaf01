/*
 * Message dialog list reply with a has_more int and a list of entries. Each entry holds a
 * description, unread count, sponsor totals, send time and user. getTime turns a timestamp in
 * seconds into a relative label.
 */
package net.garletor.garletor.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListModel {
    public int has_more;

    public List<MessageModel> list;

    public static class MessageModel {
        public String desc;
        public int unread_count;
        public SponsorInfo sponsor_info;
        public long send_time;
        public User user;

        /**
         * sTime is in seconds, and the method uses only this argument, not send_time. Example: a
         * time 90 s ago gives cTime 90000, which is past the minute bound, so 90000/1000/60 gives
         * "1分前".
         */
        public String getTime(long sTime){
            long time = sTime * 1000;
            long cTime = System.currentTimeMillis() - time;
            String text = "";
            // A current or future time leaves cTime at or below 0, and the method returns the
            // empty string.
            if (cTime > 0) {
                if (cTime <= 60 * 1000) {
                    text = cTime / 1000 + "秒前";
                } else if (cTime <= 60 * 60 * 1000) {
                    text = cTime / 1000 / 60 + "分前";
                } else if (cTime <= 60 * 60 * 1000 * 24) {
                    text = cTime / 1000 / 60 / 60 + "小时前";
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(time);
                    text = sdf.format(date);
                }
            }
            return text;
        }
    }

    public static class SponsorInfo {
        public InDetail in_detail;
        public OutDetail out_detail;

    }

    public static class User {
        public String name;
        public String url_slug;
        public String user_id;
        public String avatar;
    }

    public static class InDetail {
        public String all_sum_amount;

    }

    public static class OutDetail {
        public String all_sum_amount;

    }
}
