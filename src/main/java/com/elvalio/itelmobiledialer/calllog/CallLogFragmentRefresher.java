package com.elvalio.itelmobiledialer.calllog;

final class CallLogFragmentRefresher implements Runnable {
   final CallLogFragment fragment;

   CallLogFragmentRefresher(CallLogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      this.fragment.r().a(0, this.fragment);
   }
}
