/*
 * Lets the user browse the media, documents and links of one conversation in swipeable tabs.
 * startFor puts the conversation id into the launch intent. onCreate reads the id and gives it to
 * each of the three tab fragments, then links the TabLayout to the ViewPager. onResume redoes the
 * action bar styling and title every time the screen comes back. The home button goes back.
 */
package com.lanravio.common.ui.messages.attachments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.LanraVioActivity;
import com.lanravio.common.ui.TabPagerAdapter;

public class ViewAttachmentsActivity extends LanraVioActivity {

    /**
     * startFor writes this extra and onCreate reads it.
     */
    private static final String KEY_CONVERSATION_ID = "KEY_CONVERSATION_ID";

    private long conversationId;

    private TabLayout tabs;

    private ViewPager viewPager;

    public static void startFor(Context ctx, long conversationId) {
        Intent intent = new Intent(ctx, ViewAttachmentsActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {

            // A color resource is loaded as a Drawable because setBackgroundDrawable needs one.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null);

            mActionBar.setBackgroundDrawable(drawable);
            // The custom view replaces the standard title. Turning setDisplayShowTitleEnabled off
            // keeps the built-in title from showing next to the custom one.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            mActionBar.setCustomView(R.layout.custom_actionbar);

            TextView title = findViewById(R.id.titleTv);
            title.setText(getString(R.string.view_attachments));

            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);

            mActionBar.setDisplayShowTitleEnabled(false);
        }

        //Display title
        TextViewCustom tvTitle = findViewById(R.id.titleTv);
        // Runs even when there is no action bar. It looks up titleTv again, makes it visible and
        // sets the same string resource.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.view_attachments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Up behaves like the back button, so the screen returns to whatever started it.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attachments);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The id is 0 when the intent carries no such extra.
        conversationId = getIntent().getLongExtra(KEY_CONVERSATION_ID, 0);

        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Tab order follows the order of the addFragment calls: media, documents, links. Every
        // fragment gets the same conversation id.
        adapter.addFragment(PhotoVideoFragment.newInstance(conversationId),getString(R.string.media));
        adapter.addFragment(DocumentsFragment.newInstance(conversationId), getString(R.string.documents));
        adapter.addFragment(LinksFragment.newInstance(conversationId), getString(R.string.links));
        viewPager.setAdapter(adapter);
        // Builds the tabs from the pager adapter's pages and keeps the selected tab in step with
        // page swipes.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void deleteSessions(LanraVioNetworkException ex) {}
}
