/*
 * Hosts the contact picker: once its layout is set, it commits a fresh OutCallContactListFragment
 * into the outcall_contact_page container.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;

public class OutCallContactListActivity extends BaseUmengActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ringtone_activity_outcall_contactlist);

        OutCallContactListFragment fragment = OutCallContactListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace runs on every onCreate, so whatever fragment the container held before is
        // swapped for the new one.
        transaction.replace(R.id.outcall_contact_page, fragment);
        transaction.commit();

    }
}
