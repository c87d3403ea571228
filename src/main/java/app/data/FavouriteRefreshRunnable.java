package app.data;

/**
 * Posted by AppHelper.FavouriteSyncTask once the local favourites that are no longer on the server
 * have been deleted: tells the sync's callback that the favourites are refreshed.
 */
class FavouriteRefreshRunnable implements Runnable {

    private final AppHelper.FavouriteSyncTask task;

    FavouriteRefreshRunnable(AppHelper.FavouriteSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        System.out.println("EduBank check : local favourites refreshed");
        // A sync may run without a callback, and then only the log line is written.
        if (task.callback != null) {
            task.callback.onFavouritesRefreshComplete();
        }
    }
}
