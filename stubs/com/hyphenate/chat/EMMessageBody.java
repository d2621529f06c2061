// Stand-in for Hyphenate chat: the content of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
