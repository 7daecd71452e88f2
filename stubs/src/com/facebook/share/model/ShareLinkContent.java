// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {
}
