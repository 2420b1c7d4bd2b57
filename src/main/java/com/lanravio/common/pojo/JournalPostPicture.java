package com.lanravio.common.pojo;

/**
 * A picture of a journal post.
 */
public class JournalPostPicture extends AbstractPicture {
}
