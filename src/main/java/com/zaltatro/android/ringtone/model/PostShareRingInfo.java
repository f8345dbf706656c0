/*
 * Holds what a shared ringtone page is built from: the sharer's pictures and nickname in DiyBean,
 * the ringtone in ShareBean with its picture set in ImageBean, plus a timestamp and a token
 * string. All of these are plain holders, and nothing here checks, formats or computes the values.
 */
package com.zaltatro.android.ringtone.model;

/**
 * The data of a shared ringtone sent to the share page.
 */
public class PostShareRingInfo {

    private DiyBean diy;
    private ShareBean share;
    /**
     * Stored as text; no time format or unit is enforced here.
     */
    private String timestamp;
    /**
     * Carried as given; this class neither creates nor checks it.
     */
    private String token;

    public DiyBean getDiy() {
        return diy;
    }

    public void setDiy(DiyBean diy) {
        this.diy = diy;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The sharer's side of the page: head picture url, nickname and background picture url, each
     * kept as set.
     */
    public static class DiyBean {

        private String image_url;
        private String nickname;
        private String background_url;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBackground_url() {
            return background_url;
        }

        public void setBackground_url(String background_url) {
            this.background_url = background_url;
        }
    }

    /**
     * The shared ringtone: its id, names, playable url, duration, an int type and a picture set.
     * The duration is a string, so no arithmetic happens on it here.
     */
    public static class ShareBean {

        private String ringId;
        private String ringName;
        private String singerName;
        private String url;
        private String duration;
        /**
         * Plain int with no range check; it stays 0 when never set.
         */
        private int type;
        private ImageBean image;

        public String getRingId() {
            return ringId;
        }

        public void setRingId(String ringId) {
            this.ringId = ringId;
        }

        public String getRingName() {
            return ringName;
        }

        public void setRingName(String ringName) {
            this.ringName = ringName;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public ImageBean getImage() {
            return image;
        }

        public void setImage(ImageBean image) {
            this.image = image;
        }
        /**
         * Has only setters, so code can fill it, but no method here returns its values.
         */
        public static class ImageBean {

            private String id;
            private String name;
            private String big;
            private String small;
            private String hd;
            private String head;

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setBig(String big) {
                this.big = big;
            }

            public void setSmall(String small) {
                this.small = small;
            }

            public void setHd(String hd) {
                this.hd = hd;
            }

            public void setHead(String head) {
                this.head = head;
            }
        }
    }
}
