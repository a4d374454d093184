/*
 * Runnable that starts or reuses loader 0 with the fragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class CallLogFragmentRefresher implements Runnable {
   final CallLogFragment fragment;

   CallLogFragmentRefresher(CallLogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
   }
}
