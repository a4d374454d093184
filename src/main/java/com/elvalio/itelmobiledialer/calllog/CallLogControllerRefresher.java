/*
 * Runnable that starts loader 0 for the controller fragment, reusing it if it already exists, with
 * the fragment as the callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class CallLogControllerRefresher implements Runnable {
   final SelectableCallLogFragment controller;

   CallLogControllerRefresher(SelectableCallLogFragment controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.getLoaderManager().initLoader(0, null, this.controller);
   }
}
