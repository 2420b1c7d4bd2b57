package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A learning post to publish, sent and read back with Gson. children is null for a post of the
 * educator alone; pictures and attachments refer to files already uploaded.
 */
public class PostUploading implements Serializable {

    private String text;
    /**
     * Kept as a string and not parsed here.
     */
    private String created;
    /**
     * Leave it null rather than empty for a post of the educator alone; Gson leaves null fields
     * out of the JSON it writes.
     */
    private List<Long> children;
    private List<LearningPost> learningPosts;
    /**
     * Both lists start empty so callers can add to them directly through the getters.
     */
    private List<PicturesDaily> pictures = new ArrayList<>();
    private List<AttachmentDaily> attachments = new ArrayList<>();

    public void setText(String text) {
        this.text = text;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setChildren(List<Long> children) {
        this.children = children;
    }

    public void setLearningPosts(List<LearningPost> learningPosts) {
        this.learningPosts = learningPosts;
    }

    public List<PicturesDaily> getPictures() {
        return pictures;
    }

    public List<AttachmentDaily> getAttachments() {
        return attachments;
    }
}
