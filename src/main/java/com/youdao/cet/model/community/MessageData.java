package com.youdao.cet.model.community;

/**
 * Unread message counts; forum.count is the number of unread community messages.
 */
public class MessageData {

    private Forum forum;

    public Forum getForum() {
        return forum;
    }

    public static class Forum {

        private int count;

        public int getCount() {
            return count;
        }
    }
}
