/*
 * Search result pairing a curriculum with a path list and the text searched for. Equality and
 * hashing use only the curriculum and the path, so items that differ only in searchText are equal.
 * The curriculum part compares recursively through its whole subtree.
 */
package com.lanravio.common.pojo.curriculum;

import java.util.List;
import java.util.Objects;

public class SearchItem {
    private Curriculum curriculum;
    private List<String> path;
    private String searchText;

    public SearchItem(Curriculum curriculum, List<String> path, String searchText) {
        this.curriculum = curriculum;
        this.path = path;
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public Curriculum getCurriculum() {
        return curriculum;
    }

    public List<String> getPath() {
        return path;
    }

    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
    }

    public void setPath(List<String> path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchItem searchItem = (SearchItem) o;
        // Changing the curriculum or path of an item already in a hash set changes its hash and
        // makes it unreachable there.
        return Objects.equals(curriculum, searchItem.curriculum) && Objects.equals(path, searchItem.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(curriculum, path);
    }

    @Override
    public String toString() {
        // Omits searchText.
        return "SearchItem{" +
                "curriculum=" + curriculum +
                ", path=" + path +
                '}';
    }
}
