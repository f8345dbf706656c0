package com.zaltatro.android.ringtone.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact ringtones: the letter bar beside the contact list jumps to the first contact of a
 * letter through the adapter's section index; names that do not start with a Latin letter file
 * under "#", and the position counts the list's header row.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSectionTest {

    private static ContactEntity contact(String title) {
        ContactEntity entity = new ContactEntity();
        entity.setContactTitle(title);
        entity.setContactName(title);
        return entity;
    }

    @Test
    public void sectionLetterFindsFirstContactOfThatLetter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactAdapter adapter = new ContactAdapter(activity, new Handler(Looper.getMainLooper()),
                R.layout.contact_list_item, new String[]{"alpha", "name", "isChecked", "ringName", "tipsIcon"},
                new int[]{R.id.alpha, R.id.name, R.id.check_contact, R.id.ring_name, R.id.ring_tips_icon}, false);
        List<ContactEntity> contacts = new ArrayList<ContactEntity>();
        contacts.add(contact("张三"));
        contacts.add(contact("alice"));
        contacts.add(contact("Bob"));
        contacts.add(contact(" bella"));
        contacts.add(contact(null));
        adapter.setContacts(contacts);

        assertEquals(1, adapter.getPositionForSection('#'));
        assertEquals(2, adapter.getPositionForSection('A'));
        assertEquals(3, adapter.getPositionForSection('B'));
        assertEquals(-1, adapter.getPositionForSection('Z'));
    }
}
