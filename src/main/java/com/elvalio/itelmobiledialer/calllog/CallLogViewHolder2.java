package com.elvalio.itelmobiledialer.calllog;

final class CallLogViewHolder2 extends CallLogViewHolder {
   long callId;
}
