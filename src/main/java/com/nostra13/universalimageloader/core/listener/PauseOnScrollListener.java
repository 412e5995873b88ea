package com.nostra13.universalimageloader.core.listener;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader during list scroll states and resumes it when scrolling stops, then
 * passes every event on to an optional wrapped listener.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
   private ImageLoader imageLoader;
   private final boolean pauseOnFling;
   private final boolean pauseOnScroll;
   private final AbsListView.OnScrollListener externalListener;

   public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
      this(imageLoader, pauseOnScroll, pauseOnFling, null);
   }

   public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
      this.imageLoader = imageLoader;
      this.pauseOnFling = pauseOnFling;
      this.pauseOnScroll = pauseOnScroll;
      this.externalListener = customListener;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // State 0 always resumes loading. State 1 (touch scroll) pauses only when pauseOnScroll is
      // set, and state 2 (fling) only when pauseOnFling is set. Any other state leaves the loader
      // alone.
      switch(scrollState) {
      case 0:
         this.imageLoader.resume();
         break;
      case 1:
         if(this.pauseOnScroll) {
            this.imageLoader.pause();
         }
         break;
      case 2:
         if(this.pauseOnFling) {
            this.imageLoader.pause();
         }
      }

      // The wrapped listener sees every state, and only after the loader has been paused or
      // resumed.
      if(this.externalListener != null) {
         this.externalListener.onScrollStateChanged(view, scrollState);
      }

   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if(this.externalListener != null) {
         this.externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }

   }
}
