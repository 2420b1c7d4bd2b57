/*
 * A curriculum post identified by its path, with a time, an id list, a single curriculum and a
 * sorted set of checked curriculums. Equality and hashing use only the path, while compareTo
 * orders posts by time. Two posts with the same time therefore compare as 0 yet can be unequal.
 */
package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class Post implements Serializable, Comparable<Post> {
    private long time;
    private List<Integer> idList;
    // newest checked first; curriculums checked at the same time are told apart by id
    private Set<Curriculum> curriculums = new TreeSet<>((c1, c2) -> c1.getTimeChecked() != c2.getTimeChecked()
            ? Long.compare(c2.getTimeChecked(), c1.getTimeChecked()) : Integer.compare(c1.getId(), c2.getId()));
    private Curriculum curriculum;
    private String path;

    public Post() {
    }

    public Post(String path) {
        this.path = path;
    }

    public Post(String path, Curriculum curriculum) {
        this.path = path;
        this.curriculum = curriculum;
    }

    public Post(String path, List<Integer> idList) {
        this.path = path;
        this.idList = idList;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Integer> getIdList() {
        return idList;
    }

    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }

    public Curriculum getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
    }

    public String getPath() {
        return path;
    }

    public Set<Curriculum> getCurriculums() {
        return curriculums;
    }

    /**
     * The set keys on timeChecked and id rather than on equals, so a curriculum with the same time
     * and id as one already present is ignored. For example, times 200 and 100 put the 200 entry
     * first, and two entries at time 100 with ids 7 and 3 put id 3 first.
     */
    public void addCurriculum(Curriculum curriculum) {
        curriculums.add(curriculum);
    }

    /**
     * Found by the same time-and-id comparison, so a curriculum whose timeChecked changed after it
     * was added may not be removed.
     */
    public void removeCurriculum(Curriculum curriculum) {
        curriculums.remove(curriculum);
    }

    /**
     * Replaces the sorted set with whatever the caller passes, and that set's own ordering and
     * uniqueness rules then apply.
     */
    public void setCurriculums(Set<Curriculum> curriculums) {
        this.curriculums = curriculums;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Post post = (Post) o;
        return Objects.equals(path, post.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    @Override
    public String toString() {
        // Prints only the id list.
        return "Post{" +
                ", idList=" + idList +
                '}';
    }

    @Override
    public int compareTo(Post o) {
        return Long.compare(this.time, o.time);
    }
}
