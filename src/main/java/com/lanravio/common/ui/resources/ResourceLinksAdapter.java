/*
 * Shows a list of LinksResources in a RecyclerView and opens a link on tap. The adapter owns its
 * list: setList replaces the contents and redraws everything, while addItems appends a page and
 * announces only the new rows, which suits a paginated load. Each row shows the description, or
 * the address when the description is empty, and a tap starts an ACTION_VIEW intent for the
 * address.
 */
package com.lanravio.common.ui.resources;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.LinksResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource links (description and address); a tap opens the link in a browser.
 */
public class ResourceLinksAdapter extends RecyclerView.Adapter<ResourceLinksAdapter.LinkViewHolder> {
    private final List<LinksResources> items = new ArrayList<>();

    public void setList(List<LinksResources> resources) {
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen; null just clears the list.
        items.clear();
        if (resources != null) {
            items.addAll(resources);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<LinksResources> resources) {
        if (resources != null && !resources.isEmpty()) {
            // New rows start at the old size: with 10 items, adding 5 announces positions 10 to
            // 14.
            int start = items.size();
            items.addAll(resources);
            notifyItemRangeInserted(start, resources.size());
        }
    }

    @NonNull
    @Override
    public LinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_link, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LinkViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LinkViewHolder extends RecyclerView.ViewHolder {
        private final TextView description;
        private final TextView uri;

        LinkViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.resourceDescription);
            uri = itemView.findViewById(R.id.resourceUri);
        }

        void bind(LinksResources resource) {
            description.setText(TextUtils.isEmpty(resource.getDescription()) ? resource.getUri() : resource.getDescription());
            uri.setText(resource.getUri());
            // The listener is set on every bind, replacing the one from the holder's previous row,
            // so a recycled row opens its new link.
            itemView.setOnClickListener(v -> {
                try {
                    // Without an app for the address the exception is swallowed and the tap does
                    // nothing.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getUri())));
                } catch (ActivityNotFoundException ignored) {
                    // no browser
                }
            });
        }
    }
}
