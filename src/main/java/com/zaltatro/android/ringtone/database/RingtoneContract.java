/*
 * Collects the content URIs of the ringtone tables, each held by a nested final class that
 * implements one of four column interfaces, none of which adds names beyond BaseColumns. Callers
 * hand CONTENT_URI to a ContentResolver, and the authority part of each URI decides which
 * registered provider serves the table.
 */
package com.zaltatro.android.ringtone.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 铃声相关数据库表
 */
public class RingtoneContract {

    public interface RingtoneSearchColumns extends BaseColumns {

    }

    public interface RingtoneConfigColumns extends BaseColumns {
    }

    public interface RingtoneColumns extends BaseColumns {
    }

    public interface PackRingtonesColumns extends BaseColumns {
    }

    /**
     * Pack ringtones have an authority of their own, so a provider registered under exactly this
     * string must exist for queries on it to resolve.
     */
    public static final class PackRingtonesTable implements PackRingtonesColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.packRingtoneProvider/packRingtones");
    }

    /**
     * The ringtones, cache and config tables share one authority and differ only in the last path
     * segment.
     */
    public static final class RingtonesTable implements RingtoneColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.ringtoneProvider/ringtones");
    }

    public static final class RingtoneCacheTable implements RingtoneColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.ringtoneProvider/ringtoneCache");
    }

    public static final class RingtoneConfigTable implements RingtoneConfigColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.ringtoneProvider/ringtoneConfig");
    }

    public static final class RingtoneSearchTable implements RingtoneSearchColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.RingtoneSearchProvider/ringtoneSearch");
    }

    /**
     * The record and make tables share an authority separate from the ringtones one above, and
     * both reuse RingtoneColumns.
     */
    public static final class RingtoneRecordTable implements RingtoneColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.ringtoneProviders/ringtoneRecord");
    }

    public static final class RingtoneMakeTable implements RingtoneColumns {


        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.ringtoneProviders/ringtoneMake");
    }
}
