package com.obbevel.mygold;

/**
 * The "my follows" tab: the videos of the authors the user follows, as a full page of its own
 * (the main screen hides its bottom bar for this tab).
 */
public class FollowListFragment extends FollowsFragment {
}
