/*
 * Collects the fields of one report as a chainable builder and turns them into the short-keyed
 * upload params of its base event. The constructor seeds fromType and referrer from the category's
 * group and label. Fixed-name setters store strings in fields, and the other setters store values
 * under their own keys in extraParams. fillParams then writes the category values, each non-empty
 * field and, last, every extra entry into the inherited params map.
 */
package com.zaltatro.apmlib.event;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class ReportEvent extends BaseEvent {
    /**
     * May be null; then fillParams writes no action, a, b or r from it, and fromType and referrer
     * start out null.
     */
    protected EventType category;
    protected String referrer;
    protected String fromType;
    protected String keyword;
    protected String specialType;
    protected String songSource;
    protected String stringVar1;
    protected String stringVar2;
    protected String stringVar3;
    protected String stringVar4;
    protected String stringVar5;
    protected String stringVar6;
    /**
     * The intVar fields hold strings like the others and are sent unchanged. intVar5 has no setter
     * here, so only subclasses or package code can fill it.
     */
    protected String intVar1;
    protected String intVar2;
    protected String intVar5;
    protected String intVar3;
    protected String intVar4;
    protected String fromSource;
    protected String style;
    protected String mixId;
    protected String eventSource;
    protected String watermark;
    protected String songName;
    protected String songHash;
    protected String kid;
    protected String songBitrate;
    protected String fileSize;
    /**
     * echo, viewType, scidAlbumId, songBitrate, watermark and sampleType also have no setter in
     * this class; they reach params only if a subclass or package code assigns them.
     */
    protected String echo;
    protected String viewType;
    protected String scidAlbumId;
    protected String singerArtist;
    protected String songType;
    protected String sampleType;
    protected String typeName;
    /**
     * Filled only through putExtra and written last in fillParams, so a key here replaces a
     * same-named fixed key; setAction, for example, replaces the category name under "action".
     */
    protected HashMap<String, Object> extraParams = new HashMap<>();


    public ReportEvent(Context context, EventType category) {
        super(context);
        this.category = category;
        if (category != null) {
            // These are defaults only: setFromType and setReferrer called later replace them.
            this.fromType = category.getGroup();
            this.referrer = category.getLabel();
        }
    }

    public ReportEvent setSpecialType(String specialType) {
        this.specialType = specialType;
        return this;
    }

    public ReportEvent setEventSource(String eventSource) {
        this.eventSource = eventSource;
        return this;
    }

    /**
     * setSongName and setName write the same field, as do setSongHash and setHash, and
     * setFromSource and setFo; the last call wins.
     */
    public ReportEvent setSongName(String songName) {
        this.songName = songName;
        return this;
    }

    public ReportEvent setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public ReportEvent setSongHash(String songHash) {
        this.songHash = songHash;
        return this;
    }

    public ReportEvent setSongType(String songType) {
        this.songType = songType;
        return this;
    }

    public ReportEvent setFromType(String fromType) {
        this.fromType = fromType;
        return this;
    }

    public ReportEvent setStringVar1(String stringVar1) {
        this.stringVar1 = stringVar1;
        return this;
    }

    public ReportEvent setStringVar2(String stringVar2) {
        this.stringVar2 = stringVar2;
        return this;
    }

    public ReportEvent setStringVar3(String stringVar3) {
        this.stringVar3 = stringVar3;
        return this;
    }

    public ReportEvent setStringVar4(String stringVar4) {
        this.stringVar4 = stringVar4;
        return this;
    }

    public ReportEvent setStringVar5(String stringVar5) {
        this.stringVar5 = stringVar5;
        return this;
    }

    public ReportEvent setStringVar6(String stringVar6) {
        this.stringVar6 = stringVar6;
        return this;
    }

    public ReportEvent setIntVar1(String intVar1) {
        this.intVar1 = intVar1;
        return this;
    }

    public ReportEvent setIntVar2(String intVar2) {
        this.intVar2 = intVar2;
        return this;
    }

    public ReportEvent setIntVar3(String intVar) {
        this.intVar3 = intVar;
        return this;
    }

    public ReportEvent setIntVar4(String intVar) {
        this.intVar4 = intVar;
        return this;
    }

    public ReportEvent setFromSource(String fromSource) {
        this.fromSource = fromSource;
        return this;
    }

    public ReportEvent setStyle(String style) {
        this.style = style;
        return this;
    }

    public ReportEvent setMixId(String mixId) {
        this.mixId = mixId;
        return this;
    }

    public ReportEvent setKid(String kid) {
        this.kid = kid;
        return this;
    }

    public ReportEvent setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Free-form dimensions of the more-menu, search and collect events, sent as extra keys. */
    private ReportEvent putExtra(String key, Object value) {
        // Null values are skipped, so passing null does not clear an earlier value. An empty
        // string is stored and sent, unlike the fixed fields, which fillParams drops when empty. A
        // repeated key keeps the newer value.
        if (value != null) {
            extraParams.put(key, value);
        }
        return this;
    }

    public ReportEvent setAction(String action) {
        return putExtra("action", action);
    }

    public ReportEvent setScene(String scene) {
        return putExtra("scene", scene);
    }

    public ReportEvent setModule(String module) {
        return putExtra("module", module);
    }

    public ReportEvent setRingId(String ringId) {
        return putExtra("ring_id", ringId);
    }

    public ReportEvent setSubSource(String subSource) {
        return putExtra("sub_source", subSource);
    }

    public ReportEvent setState(String state) {
        return putExtra("state", state);
    }

    public ReportEvent setResourceId(String resourceId) {
        return putExtra("resource_id", resourceId);
    }

    public ReportEvent setFailReason(String failReason) {
        return putExtra("fail_reason", failReason);
    }

    /**
     * Fills songSource, which is sent as "ss"; setEventSource is what fills "source".
     */
    public ReportEvent setSource(String source) {
        this.songSource = source;
        return this;
    }

    public ReportEvent setUserId(String userId) {
        return putExtra("user_id", userId);
    }

    public ReportEvent setDuration(String duration) {
        return putExtra("duration", duration);
    }

    public ReportEvent setMediaType(String mediaType) {
        return putExtra("media_type", mediaType);
    }

    public ReportEvent setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public ReportEvent setHash(String hash) {
        this.songHash = hash;
        return this;
    }

    public ReportEvent setName(String name) {
        this.songName = name;
        return this;
    }

    public ReportEvent setSinger(String singer) {
        this.singerArtist = singer;
        return this;
    }

    public ReportEvent setType(String type) {
        this.typeName = type;
        return this;
    }

    public ReportEvent setFo(String fo) {
        this.fromSource = fo;
        return this;
    }

    public ReportEvent setContentType(String contentType) {
        return putExtra("content_type", contentType);
    }

    public ReportEvent setCategory(String category) {
        return putExtra("category", category);
    }

    public ReportEvent setStartTimePos(String startTimePos) {
        return putExtra("start_time_pos", startTimePos);
    }

    public ReportEvent setEndTimePos(String endTimePos) {
        return putExtra("end_time_pos", endTimePos);
    }

    public ReportEvent setPosition(String position) {
        return putExtra("position", position);
    }

    public ReportEvent setCreatorId(String creatorId) {
        return putExtra("creator_id", creatorId);
    }

    public ReportEvent setAttribute(String attribute) {
        return putExtra("attribute", attribute);
    }

    public ReportEvent setMode(String mode) {
        return putExtra("mode", mode);
    }

    public ReportEvent setOption(String option) {
        return putExtra("option", option);
    }

    public ReportEvent setDetail(String detail) {
        return putExtra("detail", detail);
    }

    public ReportEvent setExtra(String extra) {
        return putExtra("extra", extra);
    }

    public ReportEvent setCount(String count) {
        return putExtra("count", count);
    }

    public ReportEvent setResourceType(String resourceType) {
        return putExtra("resource_type", resourceType);
    }


    @Override
    protected void fillParams() {
        // Category values go in first so that the referrer and extras below can replace them.
        if (category != null) {
            params.put("action", category.getName());
            // The code goes in as a number, while every other value written here is a string.
            params.put("a", category.getCode());
            params.put("b", category.getKey());
            params.put("r", category.getLabel());
        }
        // TextUtils.isEmpty treats null and "" alike, so unset and empty fields are both left out.
        if (!TextUtils.isEmpty(fromType)) {
            params.put("ft", fromType);
        }

        // Replaces the category label under "r" when non-empty. With label "home" and
        // setReferrer("search"), the map ends with r="search", while setReferrer("") leaves
        // "home".
        if (!TextUtils.isEmpty(referrer)) {
            params.put("r", referrer);
        }

        if (!TextUtils.isEmpty(fromSource)) {
            params.put("fo", fromSource);
        }

        if (!TextUtils.isEmpty(kid)) {
            params.put("kid", kid);
        }

        if (!TextUtils.isEmpty(songName)) {
            params.put("sn", songName);
        }

        if (!TextUtils.isEmpty(songType)) {
            params.put("st", songType);
        }

        if (!TextUtils.isEmpty(singerArtist)) {
            params.put("sar", singerArtist);
        }

        if (!TextUtils.isEmpty(fileSize)) {
            params.put("fs", fileSize);
        }

        if (!TextUtils.isEmpty(songHash)) {
            params.put("sh", songHash);
        }


        if (!TextUtils.isEmpty(stringVar1)) {
            params.put("svar1", stringVar1);
        }

        if (!TextUtils.isEmpty(stringVar2)) {
            params.put("svar2", stringVar2);
        }

        if (!TextUtils.isEmpty(stringVar3)) {
            params.put("svar3", stringVar3);
        }

        if (!TextUtils.isEmpty(stringVar4)) {
            params.put("svar4", stringVar4);
        }

        if (!TextUtils.isEmpty(stringVar5)) {
            params.put("svar5", stringVar5);
        }

        if (!TextUtils.isEmpty(stringVar6)) {
            params.put("svar6", stringVar6);
        }

        if (!TextUtils.isEmpty(intVar1)) {
            params.put("ivar1", intVar1);
        }

        if (!TextUtils.isEmpty(intVar2)) {
            params.put("ivar2", intVar2);
        }

        if (!TextUtils.isEmpty(intVar3)) {
            params.put("ivar3", intVar3);
        }

        if (!TextUtils.isEmpty(intVar4)) {
            params.put("ivar4", intVar4);
        }

        if (!TextUtils.isEmpty(intVar5)) {
            params.put("ivar5", intVar5);
        }

        if (!TextUtils.isEmpty(fromSource)) {
            params.put("fo", fromSource);
        }

        if (!TextUtils.isEmpty(style)) {
            params.put("sty", style);
        }

        if (!TextUtils.isEmpty(specialType)) {
            params.put("spt", specialType);
        }

        if (!TextUtils.isEmpty(viewType)) {
            params.put("vt", viewType);
        }
        if (!TextUtils.isEmpty(echo)) {
            params.put("eho", echo);
        }

        if (!TextUtils.isEmpty(scidAlbumId)) {
            params.put("scid_albumid", scidAlbumId);
        }

        if (!TextUtils.isEmpty(mixId)) {
            params.put("mixid", mixId);
        }

        if (!TextUtils.isEmpty(songSource)) {
            params.put("ss", songSource);
        }

        if (!TextUtils.isEmpty(songBitrate)) {
            params.put("sbr", songBitrate);
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("kw", keyword);
        }

        if (!TextUtils.isEmpty(watermark)) {
            params.put("wm", watermark);
        }

        if (!TextUtils.isEmpty(sampleType)) {
            params.put("sap", sampleType);
        }
        if (!TextUtils.isEmpty(eventSource)) {
            params.put("source", eventSource);
        }

        if (!TextUtils.isEmpty(typeName)) {
            params.put("type", typeName);
        }


        // Each value is sent as its toString and none is null, because putExtra skips nulls. Keys
        // come in HashMap order, and any key already in params, such as "action", is overwritten.
        if (!extraParams.isEmpty()) {
            for (String key : extraParams.keySet()) {
                params.put(key, extraParams.get(key).toString());
            }
        }

    }
}
