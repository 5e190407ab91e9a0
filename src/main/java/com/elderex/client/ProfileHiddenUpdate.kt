package com.elderex.client

/** Marks the profile identity keyed by [account] + [name] as hidden or visible. */
suspend fun setProfileHidden(activity: MainActivity, account: String, name: String, hide: Boolean) {
    // The key joins account and name with no separator, e.g. "a" + "b" gives "ab".
    activity.profileIdentityStore.setHidden(account + name, hide)
}
