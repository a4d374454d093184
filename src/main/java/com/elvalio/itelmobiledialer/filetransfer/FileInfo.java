/*
 * Describes one file for a transfer: name, MIME type, size in bytes as text, MD5 hash,
 * disposition, chunk size and zip flag. One constructor parses these from attribute lines of
 * received session content. The other reads them from a file on disk and hashes its full contents.
 * A field that is not found stays null, 0 or false, and dates is set only for a file read from
 * disk.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.webkit.MimeTypeMap;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public final class FileInfo {

    private String name;
    private String type;
    private String size;
    private String hash;
    private FileDates dates;
    private boolean zipped;
    private String disposition;
    private int chunkSize;
    private String path;

    public FileInfo(ByteArray content) {
        ByteArray result = new ByteArray();
        ByteArray val = new ByteArray();

        //a=file-selector:name:"myfile.txt" type:text size:123123 hash:md5:abcdefg
        content.getStrValueUptoSlashR("a=file-selector:", result, 150);
        String selector = result.toString();
        int nameAt = selector.indexOf("name:");
        int typeAt = selector.indexOf("type:");
        int sizeAt = selector.indexOf("size:");
        int hashAt = selector.indexOf("hash:");
        if (nameAt >= 0 && typeAt >= 0) {
            // Offsets trim the keys and separators: in the sample, name: is at 0 and type: at 18,
            // so slice(6, 16) gives myfile.txt, type spans 23 to 27 giving text, and size spans 33
            // to 39 giving 123123. A missing key skips its field.
            name = slice(selector, nameAt + 5 + 1, typeAt - 2); // skips the quotes around the name
        }
        if (typeAt >= 0 && sizeAt >= 0) {
            type = slice(selector, typeAt + 4 + 1, sizeAt - 1);
        }
        if (sizeAt >= 0 && hashAt >= 0) {
            size = slice(selector, sizeAt + 4 + 1, hashAt - 1);
        }
        result.getStrValueUptoSlashR("hash:md5:", val, 150);
        hash = val.toString();
        val.reset();

        //a=file-disposition:render
        content.getStrValueUptoSlashR("a=file-disposition:", val, 150);
        disposition = val.toString();
        val.reset();

        //a=chunk-size:8192
        content.getStrValueUptoSlashR("a=chunk-size:", val, 150);
        String valueText = val.toString();
        // Non-digits are stripped first, e.g. "8192 " becomes 8192; no digits at all, or a number
        // too large for an int, leaves chunkSize at 0.
        String digits = valueText.replaceAll("\\D", "");
        if (!digits.isEmpty()) {
            try {
                chunkSize = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        val.reset();

        //a=zipped:true
        content.getStrValueUptoSlashR("a=zipped:", val, 150);
        valueText = val.toString();
        // Only the exact lowercase text true sets the flag.
        zipped = valueText.equals("true");
    }

    public FileInfo(String filepath) {
        // A null path or a missing file leaves every field unset, including path and dates.
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                path = filepath;
                name = file.getName();
                type = detectMimeType(file);
                size = String.valueOf(file.length());
                dates = new FileDates(this);
                dates.created = null;
                dates.lastRead = null;
                dates.modified = new Date(file.lastModified());
                hash = computeMd5(filepath);
            }
        }
    }

    /**
     * Returns null instead of throwing when the range is reversed, starts before 0 or runs past
     * the end of the string.
     */
    private static String slice(String s, int start, int end) {
        if (start < 0 || end < start || end > s.length()) {
            return null;
        }
        return s.substring(start, end);
    }

    /**
     * Takes the extension from the file's URI; an unknown extension yields null.
     */
    private static String detectMimeType(File file) {
        // From Url
        String mime = null;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return mime;
    }

    /**
     * Reads the file in 1 KB blocks into the digest. Any failure is logged and an empty string is
     * returned, because the hex text is built only after the whole file has been read.
     */
    private static String computeMd5(String filename) {
        StringBuffer answer = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(filename);
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }
            fis.close();
            byte[] digest = md.digest();
            int i;
            for (i = 0; i < digest.length; ++i) {
                // Adding 0x100 forces three hex digits and dropping the first keeps a zero-padded
                // pair, e.g. byte 0x0a becomes 10a, then 0a.
                answer.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    public final String getPath() {
        return path;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getSize() {
        return size;
    }

    public final String getHash() {
        return hash;
    }

    public final FileDates getDates() {
        return dates;
    }

    public final boolean isZipped() {
        return zipped;
    }


    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append("File Name : ").append(name).append("\n");
        result.append("File Type : ").append(type).append("\n");
        result.append("File Size : ").append(size).append("\n");
        result.append("File hashKey : ").append(hash).append("\n");
        result.append("File Disposition : ").append(disposition).append("\n");
        result.append("File Chunk Size : ").append(chunkSize).append("\n");
        result.append("File is zipped : ").append(zipped).append("\n");
        // dates is null for instances parsed from content, hence the checks.
        result.append("File date Creation : ").append(dates == null ? null : dates.created).append("\n");
        result.append("File date Modified : ").append(dates == null ? null : dates.modified).append("\n");
        result.append("File date last Read : ").append(dates == null ? null : dates.lastRead).append("\n");
        return result.toString();
    }

}
