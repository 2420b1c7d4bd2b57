/*
 * Full-screen pager over gallery pictures or over the pictures of one journal post. onCreate reads
 * tags, hash, child id and an edit position from the intent and sets up the views. The first
 * onResume picks the adapter by the journal flag, resolves the start page and marks setup as done.
 * Later resumes keep the current page.
 */
package com.lanravio.common.ui.picturegallery;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.R;
import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.ui.LanraVioActivity;

import java.util.List;

public class PictureGalleryActivity extends LanraVioActivity {

    public static final String SELECTED_CHILDREN_IDS = "selectedChildrenIds";
    public static final String SELECTED_CHILDREN_IDS_LIST = "selectedChildrenIdsList";
    public static final String PICTURE_HASh = "picture_hash";

    public static final String GALLERY_PICTURE_ID = "gallery_pic_id";
    public static final String CHILD_ID = "ChildId";

    public static final String PICTURE_PARAMS = "extra_picture_params";

    public static final String PICTURE_POSITION = "picturePosition";
    public static final String JOURNAL_PICTURE_MODE = "journalPictureMode";
    public static final String JOURNAL_POST_ID = "journalPostId";
    public static final String SELECTED_POSITION = "selectedPos";


    private LinearLayout pictureGalleryRl;
    protected long childId;
    protected String blurringChild;

    private String picureHash;
    private List<ChildTag> tags;
    protected int editPictures;
    protected ViewPager viewPager;

    protected AbstractPictureGalleryAdapter pictureGalleryAdapter;
    protected List<GalleryPicture> pictures;
    private boolean initCompleted = false;

    protected boolean journalMode;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );


        tags = (List<ChildTag>) getIntent().getSerializableExtra(SELECTED_CHILDREN_IDS_LIST);
        picureHash = getIntent().getStringExtra(PICTURE_HASh);
        // Any non-zero value from this extra overrides the computed start page in onResume.
        editPictures = getIntent().getIntExtra(SELECTED_POSITION,0);


        // Resetting the flag here makes a newly created activity build its adapter on its first
        // resume.
        initCompleted = false;

        setContentView( R.layout.activity_picture_gallery );
        pictureGalleryRl = (LinearLayout) findViewById(R.id.pictureGalleryRl);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager)findViewById( R.id.pictureViewPager );
        childId = getIntent().getLongExtra( CHILD_ID, 0 );
    }

    public String getPicureHash(){
        return picureHash;
    }

    public List<ChildTag> getTags(){
        return tags;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The journal flag is read before initAdapter, which depends on it.
        journalMode =  getIntent().getBooleanExtra(JOURNAL_PICTURE_MODE, false);

        // Later resumes reuse the existing adapter and set the current page to its own value
        // again.
        if (initCompleted) {
            int pos = viewPager.getCurrentItem();
            viewPager.setCurrentItem(pos);
        }
        else {
            blurringChild = getIntent().getStringExtra( PICTURE_PARAMS );
            initAdapter();

            // A non-zero picture id takes precedence over the position extra; zero means no id was
            // passed.
            long pictureId = getIntent().getLongExtra( GALLERY_PICTURE_ID, 0 );
            int position = getIntent().getIntExtra( PICTURE_POSITION, 0 );
            if (pictureId != 0) {
                position = findPicturePositionById( pictureId );
            }

            viewPager.setAdapter( pictureGalleryAdapter );
            // An edit position of 0 cannot be told apart from no edit position, so page 0 falls
            // back to the computed position.
            if (editPictures != 0) {
                viewPager.setCurrentItem( editPictures);
            }
            else{
                viewPager.setCurrentItem( position );
            }
            initCompleted = true;
        }

    }
    /**
     * Searches the shared current picture list, matching on the picture id of each picture's first
     * child tag; it returns 0 when nothing matches, so an unknown id opens the first page.
     */
    private int findPicturePositionById( long pictureId ) {
        List<GalleryPicture> pictures = PicturesBusiness.getInstance().getCurrentPictureList().getPictures();

        for (int i = 0; i < pictures.size(); i++ ) {
            GalleryPicture picture = pictures.get( i );
            if (picture.getChildTags().get(0).getPictureId() == pictureId) {
                return i;
            }
        }
        return 0;
    }


    protected void initAdapter() {


        if (journalMode) {
            // Journal mode keys the adapter on the post id extra, 0 when absent, and does not pass
            // the pictures field.
            pictureGalleryAdapter = new JournalPictureGalleryAdapter(this, getIntent().getLongExtra(JOURNAL_POST_ID, 0));
        } else {
            pictureGalleryAdapter = new PictureGalleryAdapter(this, blurringChild);
            // pictures is assigned only by subclasses, if at all; PictureGalleryAdapter replaces
            // its list from PicturesBusiness whenever notifyDataSetChanged runs.
            pictureGalleryAdapter.setPictures(pictures);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        switch( id ) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }




    @Override
    public void deleteSessions( LanraVioNetworkException ex ) {

    }

}
