/*
 * Holds the metadata of one attachment (pending file id, filename, format, size, url and image) as
 * a mutable bean. It can be Java-serialized, and it can be parceled through
 * Attachment$$Parcelable, which reads and writes the public fields directly. Equality and hashing
 * cover the four strings and size only.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.model.BlurredImageWrapper;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class Attachment implements Serializable {

    public String pendingFileId;
    public String filename;
    public String format;
    /**
     * Marked transient, so Java serialization skips it. The parcel wrapper skips it too, so after
     * either round trip it is null.
     */
    public transient Message message;
    public long size;
    public BlurredImageWrapper image;
    public String url;

    /**
     * Attachment$$Parcelable.read needs this constructor: it creates the empty instance first and
     * fills the fields afterwards.
     */
    public Attachment() {

    }

    /**
     * Leaves image, url and message null.
     */
    public Attachment(String pendingFileId, String filename, String format, long size) {
        this.pendingFileId = pendingFileId;
        this.filename = filename;
        this.format = format;
        this.size = size;
    }

    public String getPendingFileId() {
        return pendingFileId;
    }

    public void setPendingFileId(String pendingFileId) {
        this.pendingFileId = pendingFileId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BlurredImageWrapper getImage() {
        return image;
    }

    public void setImage(BlurredImageWrapper image) {
        this.image = image;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Null string fields count as equal only to null. image and message are ignored, so two
     * attachments that differ only in their image are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        if (size != that.size) return false;
        if (!Objects.equals(pendingFileId, that.pendingFileId)) return false;
        if (!Objects.equals(filename, that.filename)) return false;
        if (!Objects.equals(format, that.format)) return false;
        return Objects.equals(url, that.url);

    }

    /**
     * Uses the same five fields as equals, so equal attachments hash alike. The long size is
     * folded into an int by XOR-ing its high 32 bits into its low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = pendingFileId != null ? pendingFileId.hashCode() : 0;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (format != null ? format.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    /**
     * Pairs one page of attachments with the paging data of PaginatedResource, and keeps the list
     * exactly as it was passed in.
     */
    public static class Wrapper extends PaginatedResource {
        private final List<Attachment> attachments;

        public Wrapper(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }
    }
}
