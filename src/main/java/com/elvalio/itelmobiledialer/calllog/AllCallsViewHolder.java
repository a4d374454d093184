package com.elvalio.itelmobiledialer.calllog;

/**
 * The shared row holder, plus the call's id.
 */
final class AllCallsViewHolder extends CallLogViewHolder {
   long callId;
}
