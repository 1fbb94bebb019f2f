package com.obbevel.mygold.service;

/**
 * A comment as created by UgcVideoServiceBackend.createComment; the caller only needs the answer.
 */
public class CommentItem {
}
