package com.bralevio.api.util;

/**
 * This class prints tree structures of threads.
 */
public class ThreadTree {
    private static final String STR_INDENT_SPACES = "    ";
    private static final String STR_THREAD_GROUP_DETAIL = "%s[%s] Max Priority:%d Daemon:%s";
    private static final String STR_THREAD_DETAIL = "%s    [%s] Priority:%d Daemon:%s Alive:%s %s";
    private static final String STR_THREAD_GROUP_NAME = "%s[%s] Priority:%d";
    private static final String STR_THREAD_NAME = "%s    [%s] Priority:%d";

    /**
     * Print tree structures of current threads.
     *
     * @param isDetail indicates that this function should print details.
     */
    public static void print(boolean isDetail) {
        ThreadGroup top = Thread.currentThread().getThreadGroup();

        for (ThreadGroup parent = top.getParent(); parent != null; parent = top.getParent()) {
            top = parent;
        }
        print(top, isDetail);
    }

    /**
     * Print a tree structure of the threads belong to top.
     *
     * @param top is the top ThreadGroup to print a tree structure.
     * @param isDetail indicates that this function should print details.
     */
    public static void print(ThreadGroup top, boolean isDetail) {
        printTree(top, 0, isDetail);
    }

    /**
     * Print thread tree.
     *
     * @param tg is the ThreadGroup to print.
     * @param indent is the indentation count of the ThreadGroup.
     * @param isDetail indicates that this function should print details.
     */
    private static void printTree(ThreadGroup tg, int indent, boolean isDetail) {

        if (tg == null) {
            return;
        }

        int threadNum = tg.activeCount();
        int groupNum = tg.activeGroupCount();
        Thread[] threads = new Thread[threadNum];
        ThreadGroup[] groups = new ThreadGroup[groupNum];

        tg.enumerate(threads, false);
        tg.enumerate(groups, false);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append(STR_INDENT_SPACES);
        }
        String strIndent = sb.toString();

        printThreadGroup(strIndent, tg, isDetail);

        for (Thread thread : threads) {
            if (thread != null) {
                printThread(strIndent, thread, isDetail);
            }
        }

        for (int i = 0; i < groupNum; i++) {
            printTree(groups[i], indent + 1, isDetail);
        }
    }

    /**
     * @param strIndent is the string to indent.
     * @param tg is the thread group to print.
     * @param isDetail indicates that this function should print details.
     */
    private static void printThreadGroup(String strIndent, ThreadGroup tg, boolean isDetail) {

        if (isDetail) {
            Log.message(STR_THREAD_GROUP_DETAIL, strIndent, tg.getName(), tg.getMaxPriority(), tg
                    .isDaemon());
        } else {
            Log.message(STR_THREAD_GROUP_NAME, strIndent, tg.getName(), tg.getMaxPriority());
        }
    }

    /**
     * @param strIndent is the string to indent.
     * @param thread is the thread to print.
     * @param isDetail indicates that this function should print details.
     */
    private static void printThread(String strIndent, Thread thread, boolean isDetail) {

        if (isDetail) {
            Log.message(STR_THREAD_DETAIL, strIndent, thread.getName(), thread.getPriority(), thread
                    .isDaemon(), thread.isAlive(), thread.toString());
        } else {
            Log.message(STR_THREAD_NAME, strIndent, thread.getName(), thread.getPriority());
        }
    }
}
