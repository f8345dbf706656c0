package com.zaltatro.android.ringtone.firstpage.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.firstpage.HomeFeedJobTest;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localserver.RingServer;

/**
 * The DIY square (home "DIY" shortcut) shows the users' uploaded ringtones under its
 * recommended / hottest / newest tabs: the hottest tab the most liked first, the newest tab the newest first;
 * the recommended tab (category 351) shows the recommended works under the DIY banners.
 */
@RunWith(RobolectricTestRunner.class)
public class DiySquareJobTest {

    @Test
    public void squareListsUploadedRingtones() throws Exception {
        KGDiySquareActivity page = square();
        final View root = page.getWindow().getDecorView();
        assertTrue(SignIn.until(() -> HomeFeedJobTest.find(root, "最新") != null && HomeFeedJobTest.find(root, "Morning Bell (remix)") != null));
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static KGDiySquareActivity square() throws Exception {
        RingServer.start();
        KGDiySquareActivity page = Robolectric.buildActivity(KGDiySquareActivity.class).setup().get();
        FragmentManager fm = page.getSupportFragmentManager();
        // every tab's list and the banners have landed: no answer of this page is left to arrive
        // while the next test sets up, when the environment has no activity thread yet
        assertTrue(SignIn.until(() -> find(fm, DiyHotFragment.class) != null
                && find(fm, DiyHotFragment.class).rankList.size() >= 3
                && find(fm, DiyNewFragment.class).rankInfos.size() >= 3
                && find(fm, DiyRecommendFragment.class).rankInfos.size() >= 3
                && banner(find(fm, DiyRecommendFragment.class)).getAdapter() != null));
        return page;
    }

    static ViewPager banner(DiyRecommendFragment recommend) throws Exception {
        java.lang.reflect.Field field = DiyRecommendFragment.class.getDeclaredField("banner");
        field.setAccessible(true);
        return (ViewPager) ((ViewGroup) field.get(recommend)).getChildAt(0);
    }

    static int indexOf(List<RankInfo> l, String name) {
        for (int i = 0; i < l.size(); i++) if (name.equals(l.get(i).getRingName())) return i;
        return -1;
    }

    static void assertNewestFirst(List<RankInfo> l) {
        for (int i = 1; i < l.size(); i++) assertTrue(Long.parseLong(l.get(i - 1).getRingId()) > Long.parseLong(l.get(i).getRingId()));
    }

    /** the like a ringtone's row sends, as the signed-in user */
    static void like(RankInfo work) throws Exception {
        String answer = Calls.api(l -> RingApi.getInstance().requestFollow(work.getRingId(), work.getDiy().getDiy_user_id(), l, new HttpError(1)));
        assertTrue(answer, answer.contains("\"resCode\":\"000000\""));
    }

    @Test
    public void newestTabIsByDateAndHottestTabByLikes() throws Exception {
        SignIn.as("13800000312");
        KGDiySquareActivity first = square();
        List<RankInfo> before = find(first.getSupportFragmentManager(), DiyNewFragment.class).rankInfos;
        assertNewestFirst(before);
        // a like for an older work: it climbs the hottest tab and stays in its place on the newest one
        like(before.get(indexOf(before, "Drum Line cut")));

        KGDiySquareActivity page = square();
        List<RankInfo> fresh = find(page.getSupportFragmentManager(), DiyNewFragment.class).rankInfos;
        assertNewestFirst(fresh);
        assertTrue(indexOf(fresh, "Golden Hour (full)") < indexOf(fresh, "Drum Line cut"));
        List<RankInfo> hot = find(page.getSupportFragmentManager(), DiyHotFragment.class).rankList;
        assertTrue(hot.get(indexOf(hot, "Drum Line cut")).getDiy().getThumb() >= 1);
        for (int i = 1; i < hot.size(); i++) assertTrue(hot.get(i - 1).getDiy().getThumb() >= hot.get(i).getDiy().getThumb());
    }

    @Test
    public void recommendedTabShowsBannersAndRecommendedWorks() throws Exception {
        KGDiySquareActivity page = square();
        DiyRecommendFragment recommend = find(page.getSupportFragmentManager(), DiyRecommendFragment.class);
        List<RankInfo> works = recommend.rankInfos;
        assertTrue(indexOf(works, "Morning Bell (remix)") >= 0);
        for (RankInfo w : works) assertNotNull(w.getDiy());
        // the banners of group 12: the song sheets, as the home page's banner answer has them
        assertEquals(3, banner(recommend).getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) banner(recommend).getParent()).getVisibility());
    }
}
