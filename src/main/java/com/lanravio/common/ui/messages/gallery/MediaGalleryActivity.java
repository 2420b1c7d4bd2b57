/*
 * Shows a list of attachments passed in the launch intent by hosting one MediaGalleryFragment.
 * startFor copies the list into the intent. onCreate reads it back and hands it to the fragment,
 * which it places in the layout's container. onResume styles the action bar with a custom title
 * view, and the home button goes back.
 */
package com.lanravio.common.ui.messages.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.LanraVioActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryActivity extends LanraVioActivity
{
    public static final String EXTRA_ATTACHMENTS = "extra_attachments";

    public static void startFor(Context context, List<Attachment> attachments)
    {
        Intent intent = new Intent(context, MediaGalleryActivity.class);
        // The list is copied into an ArrayList because putExtra needs a Serializable. The
        // Attachment elements must also be serializable for the intent to be written.
        intent.putExtra(EXTRA_ATTACHMENTS, new ArrayList<>(attachments));
        context.startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.color.kindieblue, null);

            mActionBar.setBackgroundDrawable(drawable);
            // The custom layout supplies the title view. Turning the default title off below stops
            // it from showing twice.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            mActionBar.setCustomView(R.layout.custom_actionbar);

            TextView title = findViewById(R.id.titleTv);
            title.setText("Attachments");

            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);

            mActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up navigation simply goes back to the calling screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // This is an unchecked cast of the ArrayList that startFor put in. It is null when the
        // activity is started without the extra.
        List<Attachment> attachments = (List<Attachment>)getIntent().getSerializableExtra(EXTRA_ATTACHMENTS);
        MediaGalleryFragment fragment = MediaGalleryFragment.getInstance(attachments);

        // replace removes any fragment already in the container before adding this one.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.conteiner, fragment).
                commit();
    }

    @Override
    public void deleteSessions(LanraVioNetworkException ex) {}
}
