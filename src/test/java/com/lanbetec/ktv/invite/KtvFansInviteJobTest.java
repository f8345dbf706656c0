/*
 * Exercises the invite screen under Robolectric. SocialNavigator launches InviteFriendActivity
 * with extras choosing the fans or the contact fragment, and open builds the activity from such an
 * intent and drains the main looper. For the contact list, PhoneBook is registered under the
 * contacts authority so the screen's phone-book query returns two fixed rows. SignIn signs in
 * accounts and waits for asynchronous results. The views and texts helpers walk the whole decor
 * view for every view with a given id, which is how rows are read without the adapter; texts is
 * public and the chat test reuses it.
 */
package com.lanbetec.ktv.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.fragment.KTVContactFriendFragment;
import com.lanbetec.ktv.invite.fragment.KTVFansFriendFragment;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fans and contact-friend entries open the invite screen on the chosen list; the contact list
 * shows the phone book's registered users as friends and the other numbers with an SMS invite. Opened
 * from a KTV room, the list invites a registered friend into the room, and the row turns to invited.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvFansInviteJobTest {

    /**
     * Setup runs create, start and resume, and idling the main looper then runs work posted during
     * setup before callers look at the fragments.
     */
    private InviteFriendActivity open(Intent intent) {
        InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void fansAndContactEntriesOpenTheirLists() {
        // The manifest application (KGRingApplication) has started the KTV module.
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity serves only as the caller whose started intents the shadow records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SocialNavigator.openFansInvite(host);
        // getNextStartedActivity pops the recorded intent, so each navigator call is followed by
        // exactly one read.
        Intent fans = shadowOf(host).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(open(fans).getSupportFragmentManager().getFragments().get(0) instanceof KTVFansFriendFragment);

        SocialNavigator.openContactInvite(host);
        Intent contacts = shadowOf(host).getNextStartedActivity();
        // The contact entry marks its intent with bundle_is_read 1; the room test opens the same
        // fragment with 0.
        assertEquals(1, contacts.getIntExtra("bundle_is_read", 0));
        assertTrue(open(contacts).getSupportFragmentManager().getFragments().get(0) instanceof KTVContactFriendFragment);
    }

    /** The device phone book (Robolectric has none): a registered user's number and a stranger's. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * Ignores uri, selection and sort and returns the same two rows for every query, values in
         * the caller's projection order; each row has four values, so a projection of another
         * length makes addRow throw.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Values are an id, a display name, a number and a sort letter; the spaced number
            // matches the account the tests sign in first once its spaces are removed, and the
            // second number belongs to no signed-in account.
            c.addRow(new Object[]{1L, "Friend Li", "139 0000 0701", "F"});
            c.addRow(new Object[]{2L, "Aunt Wu", "13800000703", "A"});
            return c;
        }

        /**
         * The write methods do nothing, since the screen only reads the phone book.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void contactListShowsRegisteredFriendsAndInvitesTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in the account behind the first phone-book number, then signs in as another
        // account and waits until the app reports that second account as the current user.
        SignIn.as("13900000701");
        String me = SignIn.as("13900000702");
        SignIn.until(() -> me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        // Granted before the screen opens, so the phone-book read is permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so the screen's contacts queries reach
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialNavigator.openContactInvite(host);
        InviteFriendActivity screen = open(shadowOf(host).getNextStartedActivity());
        View root = screen.getWindow().getDecorView();
        // Waits until the unregistered contact's name is shown, then checks the full order of
        // names and section headers.
        assertTrue(SignIn.until(() -> texts(root, R.id.homepage_user_friendName).contains("Aunt Wu")));
        // the registered number shows as that user (their nickname, under the joined header) with a follow button
        assertEquals(Arrays.asList("已入驻好友", "user0701", "未入驻好友", "Aunt Wu"), texts(root, R.id.homepage_user_friendName));
        TextView follow = null, invite = null;
        // The last visible homepage_local_invite view is kept; hidden ones in other rows are
        // skipped.
        for (View v : views(root, R.id.homepage_local_invite)) if (v.getVisibility() == View.VISIBLE) follow = (TextView) v;
        // Buttons carry their row's RingUserInfo as tag, so the test checks which user a button
        // belongs to.
        assertEquals("user0701", ((RingUserInfo) follow.getTag()).nickname);
        assertEquals(app.getString(R.string.homepage_user_follow), String.valueOf(follow.getText()));
        // the other number is offered an SMS invite
        for (View v : views(root, R.id.homepage_contact_invite)) if (v.getVisibility() == View.VISIBLE) invite = (TextView) v;
        assertEquals("13800000703", ((RingUserInfo) invite.getTag()).other_id);
        assertEquals("邀请", String.valueOf(invite.getText()));

        // the invite reaches the server and the row turns to invited
        invite.performClick();
        // A final copy for the lambda, since invite was reassigned in the loop and is not
        // effectively final.
        final TextView sent = invite;
        assertTrue(SignIn.until(() -> "已邀请".equals(String.valueOf(sent.getText()))));
    }

    @Test
    public void roomInviteReachesARegisteredFriend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // friend is the user id of the first phone-book number's account; the row must carry it as
        // account_id.
        String friend = SignIn.as("13900000701");
        String me = SignIn.as("13900000704");
        SignIn.until(() -> me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

        // the room's invite list: the contact list in room mode (bundle_is_read 0) for room 7
        Intent intent = new Intent(app, InviteFriendActivity.class)
                .putExtra("bundle_contact_friend", KTVContactFriendFragment.class.hashCode())
                .putExtra("bundle_is_read", 0)
                .putExtra("room_id", 7);
        InviteFriendActivity screen = open(intent);
        View root = screen.getWindow().getDecorView();
        // Waits for the registered friend's nickname.
        assertTrue(SignIn.until(() -> texts(root, R.id.homepage_user_friendName).contains("user0701")));
        TextView invite = null;
        for (View v : views(root, R.id.homepage_local_invite)) if (v.getVisibility() == View.VISIBLE) invite = (TextView) v;
        RingUserInfo row = (RingUserInfo) invite.getTag();
        assertEquals(friend, String.valueOf(row.account_id));
        // In room mode the registered row's button reads 邀请, not a follow label.
        assertEquals("邀请", String.valueOf(invite.getText()));

        invite.performClick();
        // the invite is sent, the server takes it, and the row turns to invited
        assertTrue(SignIn.until(() -> "1".equals(row.is_inner_invited)));
        assertEquals("发出邀请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root, R.id.homepage_local_invite).contains("已邀请"));
    }

    /**
     * Depth-first with the parent before its children, so results follow tree order; hidden views
     * are included.
     */
    private static List<View> views(View v, int id) {
        List<View> l = new ArrayList<>();
        if (v.getId() == id) l.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(views(((ViewGroup) v).getChildAt(i), id));
        }
        return l;
    }

    /**
     * Casts every match to TextView, so the id passed must belong to text views.
     */
    public static List<String> texts(View v, int id) {
        List<String> l = new ArrayList<>();
        for (View x : views(v, id)) l.add(String.valueOf(((TextView) x).getText()));
        return l;
    }
}
