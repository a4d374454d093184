package com.elvalio.itelmobiledialer.filetransfer;

final class AckSender implements Runnable {
    final FileReceiver receiver;

    AckSender(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        while(this.receiver.receiving) {
            try {
            	this.receiver.sendData(this.receiver.sendPacket);
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
