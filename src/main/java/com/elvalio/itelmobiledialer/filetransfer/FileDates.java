/*
 * Holds the creation, modification and last-read dates of one FileInfo; each may be null.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import java.util.Date;

public final class FileDates {
    public Date created;
    public Date modified;
    public Date lastRead;
    final FileInfo fileInfo;

    public FileDates(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
