/*
 * Turns a mixed journal feed of dates, events, naps, sign-ins, place changes, text posts, picture
 * groups, gallery pictures, menus and learning posts into RecyclerView rows, with one view type
 * per item class. setListData flattens the feed into listData and places each date header before
 * the items that follow it. getItemViewType picks the row type, and onCreateViewHolder and
 * onBindViewHolder use it to inflate the matching layout and fill it. Picture groups get a layout
 * chosen by how many pictures they hold, and taps on them go through callGallery to the
 * OnPictureClickListener. Subscriptions from learning-post grids collect in one
 * CompositeDisposable, which the host empties by calling onPause.
 */
package com.lanravio.common.ui.journal;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.business.JournalBusiness;
import com.lanravio.common.model.BlurredImageWrapper;
import com.lanravio.common.model.JournalPictureWrapper;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.JournalGalleryPicture;
import com.lanravio.common.pojo.JournalPlace;
import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.JournalPostPicture;
import com.lanravio.common.pojo.JournalSignin;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.pojo.Nap;
import com.lanravio.common.pojo.Place;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;
import com.lanravio.common.pojo.event.Event;
import com.lanravio.common.ui.CalendarTitleFormatter;
import com.lanravio.common.ui.album.SquareThumbnailItemView;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.journal.custom.CustomGridLayout;
import com.lanravio.common.ui.journal.dialog.JournalMenuDialog;
import com.lanravio.common.ui.journal.post.PostListAdapter;
import com.lanravio.common.ui.journal.post.PostMenuDialog;
import com.lanravio.common.utils.PlacesUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class JournalPostPictureAdapter extends RecyclerView.Adapter {

    private static final String TIME_PATTERN = "HH:mm";
    public static final String DD_MM_YYYY_PATTERN = "dd.MM.yyyy";
    /**
     * Number of picture slots in the large picture layout; when a group holds more than this, the
     * fifth slot shows a "+N" counter for the rest.
     */
    private static final int PICTURE_CAP = 5;

    /**
     * Set in the constructor to "&child=" plus the child's id only when the running application
     * class is the teacher app; otherwise it is empty.
     */
    private String blurringChild;

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; TYPE_INVALID rows get an empty layout and no binding.
     */
    private static final int TYPE_INVALID = 0;
    private static final int TYPE_DAY = 1;
    private static final int TYPE_GALLERY_PICTURE = 2;
    private static final int TYPE_EVENT = 3;
    private static final int TYPE_NAP = 4;
    private static final int TYPE_SIGNIN = 5;
    private static final int TYPE_JOURNAL_POST = 6;
    private static final int TYPE_PICTURE_SINGLE = 7;
    private static final int TYPE_PICTURE_TWICE = 8;
    private static final int TYPE_PICTURE_SMALL_FACEBOOK = 9;
    private static final int TYPE_PICTURE_LARGE_FACEBOOK_COLUMNS = 10;
    private static final int TYPE_PICTURE_FOURTH = 11;
    private static final int TYPE_JOURNAL_PLACE = 12;
    private static final int TYPE_MENU = 13;
    private static final int TYPE_LEARNING_POST = 14;

    /**
     * Supplies the nickname in sign-in and place titles, so it must be set before those rows are
     * bound.
     */
    protected Child child;

    /**
     * Flattened rows: LocalDate headers mixed with feed items, in the order produced by
     * setListData; every binder reads from it by adapter position.
     */
    private List<Object> listData = new ArrayList<>();
    private OnPictureClickListener listener;
    /**
     * Looked up by id when a JournalPlace row is bound; setPlaces replaces it and rebinds all
     * rows.
     */
    private List<Place> places;
    /**
     * Collects the grid disposables of bound learning posts until onPause clears them.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private Context context;
    private boolean isEdu;

    /**
     * The listener receives every picture and media tap; isEdu turns on the option menus of text
     * and learning posts and also decides whether holders look up their option view.
     */
    public JournalPostPictureAdapter(Context context, Child child, OnPictureClickListener listener, boolean isEdu) {
        this.context = context;
        this.isEdu = isEdu;
        this.child = child;
        this.listener = listener;
        blurringChild = "com.lanravio.teacherapp.TeacherApp".equals(context.getApplicationInfo().className) ? "&child=" + child.getId() : "";
    }

    /**
     * Wraps the url and format of one post picture in a single AttachmentLearningAlbum and returns
     * an Observable that emits just that element, typed as Object.
     */
    private static Object toAttachments(JournalPostPicture journalPostPicture) {
        List<AttachmentLearningAlbum> lAtt = new ArrayList<>();
        AttachmentLearningAlbum attachmentLearningAlbum = new AttachmentLearningAlbum(journalPostPicture.getUrl(), journalPostPicture.getFormat());
        lAtt.add(attachmentLearningAlbum);
        return Observable.fromIterable(lAtt);
    }

    /**
     * Does not notify the adapter, so the new child's nickname only shows in rows bound after this
     * call.
     */
    public void setChild(Child child) {
        this.child = child;
    }

    /**
     * Drops every LearningPost whose id matches, not only the first, and then rebinds the whole
     * list.
     */
    public void removePost(long postID) {
        // Removal goes through the iterator because removing from the list inside a for-each would
        // throw ConcurrentModificationException.
        Iterator<Object> it = listData.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof LearningPost) {
                if (((LearningPost) item).getId() == postID) {
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes a text post and its picture group, which share the post id, from the rows, then
     * removes the post from the shared JournalBusiness map as well, so a later rebuild from that
     * map does not bring it back.
     */
    public void removeJournalPost(long postID) {
        // Both JournalPost and JournalPictureWrapper entries with a matching id are removed in
        // this single pass.
        Iterator<Object> fs = listData.iterator();
        while (fs.hasNext()) {
            Object item = fs.next();
            if (item instanceof JournalPost) {
                if (((JournalPost) item).getId() == postID) {
                    Log.d(getClass().getSimpleName(), "removed with id " + postID);
                    fs.remove();
                }
            } else if(item instanceof JournalPictureWrapper){
                if(((JournalPictureWrapper) item).getId() == postID){
                    Log.d(getClass().getSimpleName(), "removed JournalPictureWrapper with id " + postID);
                    fs.remove();
                }
            }
        }
        // remove from map too

        TreeMap<LocalDate, TreeMap<LocalTime, Object>> items = JournalBusiness.getInstance().getJournalPostMap();
        // Only JournalPost values are checked in the map. The map may be null before any journal
        // data has been loaded, and in that case only the row list changes.
        if (items != null) {
            for (Map.Entry<LocalDate, TreeMap<LocalTime, Object>> entry : items.descendingMap().entrySet()) {
                // Walks each day's time map newest first through a descending view; removing
                // through that view's iterator also removes the entry from the backing TreeMap.
                Iterator<Map.Entry<LocalTime, Object>> fit = entry.getValue().descendingMap().entrySet().iterator();
                while (fit.hasNext()) {
                    Map.Entry<LocalTime, Object> feed = fit.next();
                    if (feed.getValue() instanceof JournalPost) {
                        if (((JournalPost) feed.getValue()).getId() == postID) {
                            Log.d(getClass().getSimpleName(), "removed in map with id " + postID);
                            fit.remove();
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Builds a new row list rather than editing the old one. A date is kept only when the very
     * next item is not a date, and it is placed just before that item. Trace: [D1, A, B, D2, D3,
     * C] becomes [D1, A, B, D3, C]: D2 is dropped because D3 follows it, and a date at the end of
     * the input is dropped too.
     */
    public void setListData(List<Object> listData) {
        this.listData = new ArrayList<>();
        // Starts as a plain Object so the first item is never treated as coming right after a
        // date.
        Object lastDate = new Object();
        for (Object item : listData) {
            if (listData instanceof Menu) {
                continue;
            }
            // Reaching this branch means the previous item was a date and this one is not, so the
            // held date header is added just before the item.
            if (lastDate instanceof LocalDate && !(item instanceof LocalDate)) {
                this.listData.add(lastDate);
                this.listData.add(item);
            } else if (!(item instanceof LocalDate)) {
                this.listData.add(item);
            }
            lastDate = item;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the hash of the whole list, so every position gets the same id, and that id changes
     * whenever the list contents change.
     */
    @Override
    public long getItemId(int position) {
        return listData.hashCode();
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case TYPE_EVENT:
            case TYPE_NAP:
            case TYPE_SIGNIN:
            default:
                View v1 = LayoutInflater.from(context).inflate(R.layout.item_journal_event, parent, false);
                vh = new TextEventHolder(v1);
                break;
            case TYPE_DAY:
                View v2 = LayoutInflater.from(context).inflate(R.layout.item_journal_day, parent, false);
                vh = new DayViewHolder(v2);
                break;
            case TYPE_GALLERY_PICTURE:
                View v3 = LayoutInflater.from(context).inflate(R.layout.item_gallery_picture, parent, false);
                vh = new GalleryPictureHolder(v3);
                break;
            case TYPE_JOURNAL_POST:
                View v4 = LayoutInflater.from(context).inflate(R.layout.item_journal_journal_post, parent, false);
                vh = new JournalPostHolder(v4);
                break;
            case TYPE_PICTURE_SINGLE:
                View v5 = LayoutInflater.from(context).inflate(R.layout.item_single_thumbnail, parent, false);
                vh = new SinglePictureViewHolder(v5);
                break;
            case TYPE_PICTURE_TWICE:
                View v6 = LayoutInflater.from(context).inflate(R.layout.item_twice_journal_pictures, parent, false);
                vh = new TwicePictureViewHolder(v6);
                break;
            case TYPE_PICTURE_SMALL_FACEBOOK:
                View v7 = LayoutInflater.from(context).inflate(R.layout.item_small_facebook_view, parent, false);
                vh = new SmallFacebookViewHolder(v7);
                break;
            case TYPE_PICTURE_LARGE_FACEBOOK_COLUMNS:
                View v8 = LayoutInflater.from(context).inflate(R.layout.item_large_facebook_view, parent, false);
                vh = new FacebookViewHolder(v8);
                break;
            case TYPE_PICTURE_FOURTH:
                View v9 = LayoutInflater.from(context).inflate(R.layout.item_fourth_journal_picture, parent, false);
                vh = new FourthPictureViewHolder(v9);
                break;
            case TYPE_JOURNAL_PLACE:
                View v10 = LayoutInflater.from(context).inflate(R.layout.item_journal_event, parent, false);
                vh = new TextEventHolder(v10);
                break;
            case TYPE_MENU:
                View v11 = LayoutInflater.from(context).inflate(R.layout.item_gallery_menu, parent, false);
                vh = new MenuHolder(v11);
                break;
            case TYPE_LEARNING_POST:
                View v12 = LayoutInflater.from(context).inflate(R.layout.item_learning, parent, false);
                vh = new LearningViewHolder(v12, isEdu);
                break;
            case TYPE_INVALID:
                View v0 = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false);
                vh = new EmptyHolder(v0);
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = listData.get(position);
        if (item instanceof JournalPictureWrapper) {
            switch (((JournalPictureWrapper) item).getNbPictures()) {
                case 0:
                    return TYPE_INVALID;
                case 1:
                    return TYPE_PICTURE_SINGLE;
                case 2:
                    return TYPE_PICTURE_TWICE;
                case 3:
                    return TYPE_PICTURE_SMALL_FACEBOOK;
                case 4:
                    return TYPE_PICTURE_FOURTH;
                default:
                    return TYPE_PICTURE_LARGE_FACEBOOK_COLUMNS;
            }
        } else if (item instanceof Event) {
            return TYPE_EVENT;
        } else if (item instanceof JournalPost) {
            return TYPE_JOURNAL_POST;
        } else if (item instanceof Nap) {
            return TYPE_NAP;
        } else if (item instanceof JournalSignin) {
            return TYPE_SIGNIN;
        } else if (item instanceof LocalDate) {
            return TYPE_DAY;
        } else if (item instanceof JournalPlace) {
            return TYPE_JOURNAL_PLACE;
        } else if (item instanceof JournalGalleryPicture) {
            return TYPE_GALLERY_PICTURE;
        } else if (item instanceof Menu) {
            return TYPE_MENU;
        } else if (item instanceof LearningPost) {
            return TYPE_LEARNING_POST;
        } else {
            return TYPE_INVALID;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_EVENT:
                onBindViewHolder((TextEventHolder) viewHolder, (Event) listData.get(position));
                break;
            case TYPE_NAP:
                onBindViewHolder((TextEventHolder) viewHolder, (Nap) listData.get(position));
                break;
            case TYPE_DAY:
                onBindViewHolder((DayViewHolder) viewHolder, (LocalDate) listData.get(position));
                break;
            case TYPE_SIGNIN:
                onBindViewHolder((TextEventHolder) viewHolder, (JournalSignin) listData.get(position));
                break;
            case TYPE_GALLERY_PICTURE:
                // Debug log written on every gallery picture bind.
                Log.d("myLogs", "on bind picture");
                onBindViewHolder((GalleryPictureHolder) viewHolder, (JournalGalleryPicture) listData.get(position));
                break;
            case TYPE_JOURNAL_POST:
                onBindViewHolder((JournalPostHolder) viewHolder, (JournalPost) listData.get(position));
                break;
            case TYPE_PICTURE_SINGLE:
                onBindViewHolder((SinglePictureViewHolder) viewHolder, (JournalPictureWrapper) listData.get(position));
                break;
            case TYPE_PICTURE_TWICE:
                onBindViewHolder((TwicePictureViewHolder) viewHolder, (JournalPictureWrapper) listData.get(position));
                break;
            case TYPE_PICTURE_SMALL_FACEBOOK:
                onBindViewHolder((SmallFacebookViewHolder) viewHolder, (JournalPictureWrapper) listData.get(position));
                break;
            case TYPE_PICTURE_LARGE_FACEBOOK_COLUMNS:
                onBindViewHolder((FacebookViewHolder) viewHolder, (JournalPictureWrapper) listData.get(position));
                break;
            case TYPE_PICTURE_FOURTH:
                onBindViewHolder((FourthPictureViewHolder) viewHolder, (JournalPictureWrapper) listData.get(position));
                break;
            case TYPE_JOURNAL_PLACE:
                onBindViewHolder((TextEventHolder) viewHolder, (JournalPlace) listData.get(position));
                break;
            case TYPE_MENU:
                onBindViewHolder((MenuHolder) viewHolder, (Menu) listData.get(position));
                break;
            case TYPE_LEARNING_POST:
                onBindViewHolder((LearningViewHolder) viewHolder, (LearningPost) listData.get(position));
            case TYPE_INVALID:
            default:
                break;
        }
    }

    /**
     * The five picture-group overloads hand off to the holder's own bind, which sets up clicks and
     * image loads.
     */
    private void onBindViewHolder(SinglePictureViewHolder holder, JournalPictureWrapper wrapper) {
        holder.bind(wrapper);
    }

    private void onBindViewHolder(TwicePictureViewHolder holder, JournalPictureWrapper wrapper) {
        holder.bind(wrapper);
    }

    private void onBindViewHolder(SmallFacebookViewHolder holder, JournalPictureWrapper wrapper) {
        holder.bind(wrapper);
    }

    private void onBindViewHolder(FourthPictureViewHolder holder, JournalPictureWrapper wrapper) {
        holder.bind(wrapper);
    }

    private void onBindViewHolder(FacebookViewHolder holder, JournalPictureWrapper wrapper) {
        holder.bind(wrapper);
    }

    private void onBindViewHolder(TextEventHolder holder, Event event) {
        // Each binder sets the icon, title, time and data visibility again, because
        // TextEventHolder views are recycled between events, naps, sign-ins and places.
        holder.ivEventicon.setImageDrawable(context.getResources().getDrawable(R.drawable.events));
        // A state of exactly "CANCELLED" adds the localized word in parentheses before the name,
        // for example "(Cancelled) Trip".
        String title = "CANCELLED".equals(event.getState()) ? "(" + holder.tvTitle.getContext().getString(R.string.cancelled) + ") " + event.getName() : event.getName();
        holder.tvTitle.setText(title);
        Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);

        DateTime eventTime = event.getStart();
        holder.tvTime.setText(eventTime.toString(TIME_PATTERN));
        // Start and end times are both formatted as HH:mm and separated by a fixed run of spaces;
        // getEnd must not be null here.
        String time = context.getResources().getString(R.string.From) + ": " + event.getStart().toString(TIME_PATTERN) + "                " + context.getResources().getString(R.string.To) + ": " + event.getEnd().toString(TIME_PATTERN);
        holder.tvData.setText(time);
        holder.tvData.setVisibility(View.VISIBLE);
    }

    private void onBindViewHolder(JournalPostHolder holder, JournalPost journalPost) {
        // Only in edu mode: a new PostMenuDialog for this post id is created on every bind, and
        // the tap handler shows the dialog stored in the holder at tap time. The context must be
        // an Activity for the cast to work.
        if (isEdu) {
            holder.dialog = PostMenuDialog.getInstance(journalPost.getId());
            holder.option.setVisibility(View.VISIBLE);
            holder.option.setOnClickListener(v -> {
                FragmentManager fm = ((Activity) context).getFragmentManager();
                holder.dialog.show(fm, "post dialog");
            });
        }
        holder.tvTitle.setText(journalPost.getText());
        Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);

        holder.tvTime.setText(journalPost.getTime().toString(TIME_PATTERN));
        // The underline shows only when the post has no pictures. getJournalPostPictures must
        // return a list, not null.
        if (journalPost.getJournalPostPictures().size() > 0) {
            holder.underline.setVisibility(View.GONE);
        } else {
            holder.underline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CompositeDisposable.clear disposes every collected grid subscription but leaves the
     * container usable, so rows bound after resuming can add to it again.
     */
    public void onPause() {
        disposable.clear();
    }

    private void onBindViewHolder(LearningViewHolder holder, LearningPost learningPost) {
        // created holds a millisecond or date value from the server. It is compared with today in
        // the device's default time zone, so the edit menu is offered only for posts created
        // today.
        DateTime created = new DateTime(learningPost.getCreated());
        LocalDate today = new DateTime(System.currentTimeMillis()).toLocalDate();

        // option is only looked up in the holder when isEdu is true, so it is touched only inside
        // this branch.
        if (isEdu) {
            holder.dialog = JournalMenuDialog.getInstance(learningPost.getId());
            if (created.toLocalDate().isEqual(today)) {
                holder.option.setVisibility(View.VISIBLE);
                holder.option.setOnClickListener(v -> {
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    holder.dialog.show(fm, "journal dialog");
                });
            } else {
                holder.option.setVisibility(View.GONE);
            }
        }

        // Installs a click listener on the nested learnings list that does nothing.
        holder.adapter.setOnItemClickListener(item -> {
        });
        // The grid loads the post's media and exposes a disposable for that work; adding it here
        // lets onPause stop it even for rows still on screen.
        holder.custom.setPictures(learningPost, LanraVioApp.getApp());
        disposable.add(holder.custom.getDisposable());

        // Each grid slot reports its attachment and an index to the listener; as written, item1 to
        // item5 send 0, 2, 1, 3 and 4 in that order.
        holder.custom.getItem1().setOnClickListener(v ->
                listener.onLearningPictureClick(holder.custom.getAttachments(), holder.custom.getItem1Data(), 0));
        holder.custom.getItem2().setOnClickListener(v ->
                listener.onLearningPictureClick(holder.custom.getAttachments(), holder.custom.getItem2Data(), 2));
        holder.custom.getItem3().setOnClickListener(v ->
                listener.onLearningPictureClick(holder.custom.getAttachments(), holder.custom.getItem3Data(), 1));
        holder.custom.getItem4().setOnClickListener(v ->
                listener.onLearningPictureClick(holder.custom.getAttachments(), holder.custom.getItem4Data(), 3));
        holder.custom.getItem5().setOnClickListener(v ->
                listener.onLearningPictureClick(holder.custom.getAttachments(), holder.custom.getItem5Data(), 4));
        holder.custom.getMoreMedia().setOnClickListener(v ->
                listener.onMoreMediaClick(holder.custom.getAttachments()));
        holder.adapter.setItems(learningPost.getLearnings());
        // A new LinearLayoutManager is set on every bind, and the holder's own PostListAdapter is
        // reattached after its items have been replaced.
        holder.postList.setLayoutManager(new LinearLayoutManager(context));
        holder.postList.setAdapter(holder.adapter);
        holder.timePost.setText(created.toLocalTime().toString(TIME_PATTERN));
        // Notes are cleared and hidden first so a recycled row never shows the previous post's
        // notes; they are shown again only when the text is neither null nor empty.
        holder.notesText.setText("");
        holder.notesText.setVisibility(View.GONE);
        if (learningPost.getNotes() != null && !learningPost.getNotes().equals("")) {
            holder.notesText.setText(learningPost.getNotes());
            Linkify.addLinks(holder.notesText, Linkify.WEB_URLS);
            holder.notesText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (viewHolder instanceof LearningViewHolder) {
            LearningViewHolder holder = (LearningViewHolder) viewHolder;
            holder.custom.getDisposable().clear();
        }
    }

    private void onBindViewHolder(TextEventHolder holder, Nap nap) {
        // Start and end strings are parsed as ISO date-times by the Joda DateTime constructor.
        DateTime eventTime = new DateTime(nap.getStartString());
        DateTime endTime = new DateTime(nap.getEndString());

        holder.tvTitle.setText(context.getString(R.string.Nap));
        Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);

        holder.tvTime.setText(eventTime.toLocalTime().toString(TIME_PATTERN));
        holder.ivEventicon.setImageDrawable(context.getResources().getDrawable(R.drawable.nap_journal));

        // With an end time the duration is the exact minutes between the two instants. Without one
        // it counts from the start's time of day to the current time of day, so a nap started at
        // 10:15 and checked at 11:05 shows 50 minutes.
        Minutes minutesNap;
        if (nap.getEnd() != null) {
            minutesNap = Minutes.minutesBetween(eventTime, endTime);
        } else {
            LocalDateTime currenttime = LocalDateTime.now();
            minutesNap = Minutes.minutesBetween(eventTime.toLocalTime(), currenttime.toLocalTime());
        }
        holder.tvData.setVisibility(View.VISIBLE);
        holder.tvData.setText(context.getString(R.string.XX_minutes, minutesNap.getMinutes()));
    }

    /**
     * Event type 1 is an arrival and type 2 a pick-up. For any other value only tvData is hidden;
     * the title, time and icon are left as they were.
     */
    private void onBindViewHolder(TextEventHolder holder, JournalSignin journalSignin) {
        holder.tvData.setVisibility(View.GONE);
        // event type 1: arrival, 2: pick-up
        if (journalSignin.getEventType() == 1) {
            holder.tvTime.setText(journalSignin.getDate().toString(TIME_PATTERN));
            holder.tvTitle.setText(context.getString(R.string.HasArrived, child.getNickname()));
            Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);
            holder.ivEventicon.setImageDrawable(context.getResources().getDrawable(R.drawable.signin_journal));
        } else {
            if (journalSignin.getEventType() == 2) {
                holder.tvTime.setText(journalSignin.getDate().toString(TIME_PATTERN));
                holder.tvTitle.setText(context.getString(R.string.HasBeenPickedUp, child.getNickname()));
                Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);
                holder.ivEventicon.setImageDrawable(context.getResources().getDrawable(R.drawable.signout_journal));
            }
        }
    }

    private void onBindViewHolder(TextEventHolder holder, JournalPlace journalPlace) {
        holder.tvData.setVisibility(View.GONE);
        holder.tvTime.setText(journalPlace.getLocalTime().toString(TIME_PATTERN));
        holder.ivEventicon.setImageResource(R.drawable.place);
        // The place name comes from the list given to setPlaces. A LEAVE action uses the leave
        // text and every other action uses the entered text, both filled with the child's nickname
        // and the place name.
        Place place = PlacesUtils.findPlaceById(journalPlace.getId(), places);
        String title = journalPlace.getAction() == JournalPlace.Action.LEAVE ?
                context.getString(R.string.leave_from_location, child.getNickname(), place.getName()) :
                context.getString(R.string.entered_in_location, child.getNickname(), place.getName());

        holder.tvTitle.setText(title);
        Linkify.addLinks(holder.tvTitle, Linkify.WEB_URLS);
    }

    /**
     * Converts the Joda date to a Calendar to get the localized weekday name, then appends the
     * date as dd/MM/yyyy after a leading space.
     */
    private void onBindViewHolder(DayViewHolder holder, LocalDate date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.toDate());
        String dayOfWeek = CalendarTitleFormatter.getDayOfWeekString(context, cal);
        holder.tvDay.setText(dayOfWeek.concat(date.toString(" dd/MM/yyyy")));
    }

    private void onBindViewHolder(GalleryPictureHolder holder, JournalGalleryPicture picture) {
        holder.bind(picture);
    }

    /**
     * Each meal becomes a one-entry map under the key "Name", which SimpleAdapter maps to text1 of
     * the platform's simple list row, so meals are listed in their order in the menu.
     */
    private void onBindViewHolder(MenuHolder holder, Menu menu) {
        List<Map<String, String>> planetsList = new ArrayList<>();
        for (Meal meal : menu.getMeals()) {
            planetsList.add(Collections.singletonMap("Name", meal.getText()));
        }
        SimpleAdapter adapter = new SimpleAdapter(context, planetsList, android.R.layout.simple_list_item_1,
                new String[]{"Name"}, new int[]{android.R.id.text1});
        holder.list.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Reports zero when the list is null.
        return listData == null ? 0 : listData.size();
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by event, nap, sign-in and place rows; all four views come from item_journal_event.
     */
    private static class TextEventHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvData;
        ImageView ivEventicon;
        TextView tvTime;

        TextEventHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvData = (TextView) itemView.findViewById(R.id.data);
            ivEventicon = (ImageView) itemView.findViewById(R.id.event_icon);
            tvTime = (TextView) itemView.findViewById(R.id.time);
        }
    }

    private static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay;

        DayViewHolder(View itemView) {
            super(itemView);
            tvDay = (TextView) itemView.findViewById(R.id.day);
        }
    }

    /**
     * Implemented by the host screen. Picture-group taps report the index of the picture in the
     * group, the group's post id and the group itself.
     */
    public interface OnPictureClickListener {
        void onJournalPostPictureClicked(int position, long postId, JournalPictureWrapper wrapper);

        void onGalleryPictureClicked(JournalGalleryPicture journalGalleryPicture, BlurredImageWrapper wrapper);

        void onMoreMediaClick(List<AttachmentLearningAlbum> attachments);

        void onLearningPictureClick(List<AttachmentLearningAlbum> attachments, AttachmentLearningAlbum attachment, int position);
    }

    private class MenuHolder extends RecyclerView.ViewHolder {
        private ListView list;

        public MenuHolder(View itemView) {
            super(itemView);
            list = (ListView) itemView.findViewById(R.id.menuList);
        }
    }

    /**
     * Used for groups with exactly one picture; a tap opens the gallery at index 0.
     */
    private class SinglePictureViewHolder extends RecyclerView.ViewHolder {

        private SquareThumbnailItemView thumbnail;
        private ProgressBar progress;
        private JournalPictureWrapper wrapper;

        SinglePictureViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SquareThumbnailItemView) itemView.findViewById(R.id.thumbnail);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

        void bind(JournalPictureWrapper wrapper) {
            this.wrapper = wrapper;
            thumbnail.setOnClickListener(v -> callGallery(0, wrapper.getId(), wrapper));
            // A picture group routed here always has at least one picture, so index 0 exists.
            String url = wrapper.getPictures().get(0).getUrl();
            setProgressGlidePicture(thumbnail, url, progress);
        }
    }

    /**
     * The tap handler is set once in the constructor and reads the picture and wrapper fields, so
     * it always uses whatever the latest bind stored.
     */
    private class GalleryPictureHolder extends RecyclerView.ViewHolder {
        TextView tvCaption;
        TextView tvTime;
        ProgressBar pbLoader;
        ImageView ivPicture;
        private JournalGalleryPicture picture;
        private BlurredImageWrapper wrapper;

        GalleryPictureHolder(View itemView) {
            super(itemView);
            tvCaption = (TextView) itemView.findViewById(R.id.tv_caption);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            pbLoader = (ProgressBar) itemView.findViewById(R.id.pb_loader);
            ivPicture = (ImageView) itemView.findViewById(R.id.iv_picture);
            ivPicture.setOnClickListener(view -> listener.onGalleryPictureClicked(picture, wrapper));
        }

        private void bind(JournalGalleryPicture picture) {
            this.picture = picture;
            tvTime.setText(picture.getModified().toLocalTime().toString(TIME_PATTERN));
            String caption = picture.getCaption();
            // The caption is hidden when it is null or empty, so picture-only items take no
            // caption space.
            tvCaption.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
            tvCaption.setText(caption);
            Linkify.addLinks(tvCaption, Linkify.WEB_URLS);

            // A new BlurredImageWrapper is built on every bind and carries the full-size URL,
            // while the thumbnail below loads the preview URL.
            wrapper = new BlurredImageWrapper();
            picture.setUrl(picture.getUrl());
            picture.setPreviewURL(picture.getPreviewURL());
            wrapper.setUrl(picture.getUrl());

            // The loader spinner is hidden whether the image loads or fails; a failure is logged
            // with its exception.
            Glide.with(LanraVioApp.getApp())
                    .load(picture.getPreviewURL())
                    .into(new GlideDrawableImageViewTarget(ivPicture) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                            super.onResourceReady(drawable, anim);
                            pbLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            pbLoader.setVisibility(View.GONE);
                            Log.e(JournalPostPictureAdapter.class.getName(), e.getMessage(), e);
                        }
                    });
        }
    }

    /**
     * Used for groups of exactly two pictures, with taps mapped to indices 0 and 1.
     */
    private class TwicePictureViewHolder extends RecyclerView.ViewHolder {
        SquareThumbnailItemView ivMain;
        SquareThumbnailItemView ivSecondary;

        ProgressBar pb1;
        ProgressBar pb2;

        JournalPictureWrapper wrapper;

        TwicePictureViewHolder(View itemView) {
            super(itemView);
            ivMain = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_1);
            ivSecondary = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_2);

            pb1 = (ProgressBar) itemView.findViewById(R.id.pb_1);
            pb2 = (ProgressBar) itemView.findViewById(R.id.pb_2);
        }

        void bind(JournalPictureWrapper wrapper) {
            this.wrapper = wrapper;
            ivMain.setOnClickListener(v -> callGallery(0, wrapper.getId(), wrapper));
            ivSecondary.setOnClickListener(v -> callGallery(1, wrapper.getId(), wrapper));

            List<JournalPostPicture> pictures = wrapper.getPictures();
            setProgressGlidePicture(ivMain, pictures.get(0).getUrl(), pb1);
            setProgressGlidePicture(ivSecondary, pictures.get(1).getUrl(), pb2);
        }
    }

    /**
     * Used for groups of exactly three pictures: one main tile and two smaller tiles, tapped as
     * indices 0, 1 and 2.
     */
    private class SmallFacebookViewHolder extends RecyclerView.ViewHolder {

        SquareThumbnailItemView ivMain;
        SquareThumbnailItemView ivSecondary1;
        SquareThumbnailItemView ivSecondary2;

        ProgressBar pb1;
        ProgressBar pb2;
        ProgressBar pb3;

        JournalPictureWrapper wrapper;

        SmallFacebookViewHolder(View itemView) {
            super(itemView);
            ivMain = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_1);
            ivSecondary1 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_secondary_1);
            ivSecondary2 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_secondary_2);

            pb1 = (ProgressBar) itemView.findViewById(R.id.pb_1);
            pb2 = (ProgressBar) itemView.findViewById(R.id.pb_2);
            pb3 = (ProgressBar) itemView.findViewById(R.id.pb_3);
        }

        void bind(JournalPictureWrapper wrapper) {
            this.wrapper = wrapper;
            ivMain.setOnClickListener(v -> callGallery(0, wrapper.getId(), wrapper));
            ivSecondary1.setOnClickListener(v -> callGallery(1, wrapper.getId(), wrapper));
            ivSecondary2.setOnClickListener(v -> callGallery(2, wrapper.getId(), wrapper));

            List<JournalPostPicture> pictures = wrapper.getPictures();
            setProgressGlidePicture(ivMain, pictures.get(0).getUrl(), pb1);
            setProgressGlidePicture(ivSecondary1, pictures.get(1).getUrl(), pb2);
            setProgressGlidePicture(ivSecondary2, pictures.get(2).getUrl(), pb3);

        }
    }

    /**
     * Used for groups of five or more pictures. The first four tiles and the container around the
     * fifth tile open the gallery at indices 0 to 4.
     */
    private class FacebookViewHolder extends RecyclerView.ViewHolder {

        private JournalPictureWrapper wrapper;

        SquareThumbnailItemView ivMain1;
        SquareThumbnailItemView ivMain2;
        ImageView ivSecondary1;
        ImageView ivSecondary2;
        ImageView ivSecondary3;
        TextView tvPicsCounter;
        RelativeLayout rlContaner;
        ProgressBar pb1;
        ProgressBar pb2;
        ProgressBar pb3;
        ProgressBar pb4;
        ProgressBar pb5;

        FacebookViewHolder(View itemView) {
            super(itemView);
            ivMain1 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_1);
            ivMain2 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_2);
            ivSecondary1 = (ImageView) itemView.findViewById(R.id.iv_secondary_1);
            ivSecondary2 = (ImageView) itemView.findViewById(R.id.iv_secondary_2);
            ivSecondary3 = (ImageView) itemView.findViewById(R.id.iv_secondary_3);
            tvPicsCounter = (TextView) itemView.findViewById(R.id.tv_pics_counter);
            rlContaner = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            pb1 = (ProgressBar) itemView.findViewById(R.id.pb_1);
            pb2 = (ProgressBar) itemView.findViewById(R.id.pb_2);
            pb3 = (ProgressBar) itemView.findViewById(R.id.pb_3);
            pb4 = (ProgressBar) itemView.findViewById(R.id.pb_4);
            pb5 = (ProgressBar) itemView.findViewById(R.id.pb_5);
        }

        void bind(JournalPictureWrapper wrapper) {
            this.wrapper = wrapper;

            // These handlers read this.wrapper when tapped, so they follow whatever group the
            // holder was last bound to.
            ivMain1.setOnClickListener(v -> callGallery(0, this.wrapper.getId(), this.wrapper));
            ivMain2.setOnClickListener(v -> callGallery(1, this.wrapper.getId(), this.wrapper));
            ivSecondary1.setOnClickListener(v -> callGallery(2, this.wrapper.getId(), this.wrapper));
            ivSecondary2.setOnClickListener(v -> callGallery(3, this.wrapper.getId(), this.wrapper));
            rlContaner.setOnClickListener(v -> callGallery(4, this.wrapper.getId(), this.wrapper));

            List<JournalPostPicture> pictures = wrapper.getPictures();
            int size = pictures.size();
            // The counter is hidden at the start of each bind and shown again only after the fifth
            // image has loaded.
            tvPicsCounter.setVisibility(View.GONE);
            setProgressGlidePicture(ivMain1, pictures.get(0).getUrl(), pb1);
            setProgressGlidePicture(ivMain2, pictures.get(1).getUrl(), pb2);
            setProgressGlidePicture(ivSecondary1, pictures.get(2).getUrl(), pb3);
            setProgressGlidePicture(ivSecondary2, pictures.get(3).getUrl(), pb4);

            // The fifth image is loaded here rather than through setProgressGlidePicture so the
            // counter can be shown once it is ready. With 8 pictures and a cap of 5, the counter
            // reads "+3".
            Glide.with(LanraVioApp.getApp())
                    .load(pictures.get(4).getUrl())
                    .into(new GlideDrawableImageViewTarget(ivSecondary3) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                            super.onResourceReady(drawable, anim);
                            pb5.setVisibility(View.GONE);
                            if (size > PICTURE_CAP) {
                                tvPicsCounter.setVisibility(View.VISIBLE);
                                tvPicsCounter.setText("+" + (size - PICTURE_CAP));
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            pb5.setVisibility(View.GONE);
                            Log.e(JournalPostPictureAdapter.class.getName(), e.getMessage(), e);
                        }
                    });
            // Tapping the counter turns every picture in the group, not only the hidden ones, into
            // an AttachmentLearningAlbum list with its url and format, and passes it to
            // onMoreMediaClick.
            tvPicsCounter.setOnClickListener(v -> listener.onMoreMediaClick(Observable.fromIterable(pictures)
                    .map(pic -> new AttachmentLearningAlbum(pic.getUrl(), pic.getFormat()))
                    .toList()
                    .blockingGet()));
        }
    }

    /**
     * Shared loader for picture tiles. It uses the application context, so the request is not tied
     * to an activity, and the given progress bar is hidden on success or failure.
     */
    private void setProgressGlidePicture(ImageView view, String url, final ProgressBar pb) {
        Glide.with(LanraVioApp.getApp())
                .load(url)
                .into(new GlideDrawableImageViewTarget(view) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                        super.onResourceReady(drawable, anim);
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        pb.setVisibility(View.GONE);
                        Log.e(JournalPostPictureAdapter.class.getName(), e.getMessage(), e);
                    }
                });
    }

    /**
     * Used for groups of exactly four pictures, with taps mapped to indices 0 to 3.
     */
    private class FourthPictureViewHolder extends RecyclerView.ViewHolder {

        SquareThumbnailItemView ivMain1;
        SquareThumbnailItemView ivMain2;
        SquareThumbnailItemView ivSecondary1;
        SquareThumbnailItemView ivSecondary2;
        ProgressBar pb1;
        ProgressBar pb2;
        ProgressBar pb3;
        ProgressBar pb4;
        private JournalPictureWrapper wrapper;

        FourthPictureViewHolder(View itemView) {
            super(itemView);
            ivMain1 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_1);
            ivMain2 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_main_2);
            ivSecondary1 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_secondary_1);
            ivSecondary2 = (SquareThumbnailItemView) itemView.findViewById(R.id.iv_secondary_2);

            pb1 = (ProgressBar) itemView.findViewById(R.id.pb_1);
            pb2 = (ProgressBar) itemView.findViewById(R.id.pb_2);
            pb3 = (ProgressBar) itemView.findViewById(R.id.pb_3);
            pb4 = (ProgressBar) itemView.findViewById(R.id.pb_4);
        }

        void bind(JournalPictureWrapper wrapper) {
            this.wrapper = wrapper;
            ivMain1.setOnClickListener(v -> callGallery(0, wrapper.getId(), wrapper));
            ivMain2.setOnClickListener(v -> callGallery(1, wrapper.getId(), wrapper));
            ivSecondary1.setOnClickListener(v -> callGallery(2, wrapper.getId(), wrapper));
            ivSecondary2.setOnClickListener(v -> callGallery(3, wrapper.getId(), wrapper));

            List<JournalPostPicture> pictures = wrapper.getPictures();
            setProgressGlidePicture(ivMain1, pictures.get(0).getUrl(), pb1);
            setProgressGlidePicture(ivMain2, pictures.get(1).getUrl(), pb2);
            setProgressGlidePicture(ivSecondary1, pictures.get(2).getUrl(), pb3);
            setProgressGlidePicture(ivSecondary2, pictures.get(3).getUrl(), pb4);
        }
    }

    /**
     * All picture-group taps funnel through here to the listener.
     */
    private void callGallery(int position, long id, JournalPictureWrapper wrapper) {
        listener.onJournalPostPictureClicked(position, id, wrapper);
    }

    private class JournalPostHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        View underline;
        private ImageView option;
        private PostMenuDialog dialog;

        /**
         * option is looked up only in edu mode; otherwise it stays null, and the binder only
         * touches it when isEdu is true.
         */
        JournalPostHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            underline = itemView.findViewById(R.id.underline);
            if (isEdu)
                option = itemView.findViewById(R.id.option_post);
        }
    }

    /**
     * A static holder, so it cannot read the adapter's isEdu and receives it as a constructor
     * argument instead. Each holder owns its own PostListAdapter for the nested learnings list.
     */
    private static class LearningViewHolder extends RecyclerView.ViewHolder {
        private ImageView option;
        private JournalMenuDialog dialog;
        private TextView timePost, notesText;
        private RecyclerView postList;
        private PostListAdapter adapter;
        private CustomGridLayout custom;

        public LearningViewHolder(View itemView, boolean isEdu) {
            super(itemView);

            if (isEdu)
                option = itemView.findViewById(R.id.option_journal);
            timePost = itemView.findViewById(R.id.timePost);
            notesText = itemView.findViewById(R.id.notesText);
            postList = itemView.findViewById(R.id.postList);
            custom = itemView.findViewById(R.id.customGrid);
            adapter = new PostListAdapter();
        }

    }
}
