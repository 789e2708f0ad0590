package com.talvibex.rest;

import android.content.Context;
import android.net.Uri;

import com.talvibex.utils.PathUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiPartUtil {

    /**
     * Convert string to RequestBody
     *
     * @param text
     * @return RequestBody
     */
    public static RequestBody createPartFromString(String text) {
        // Sends the string as a text/plain part so it can be placed in the @PartMap of the
        // multipart calls.
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * called this method for convert image to multipart for image send with upload request
     *
     * @param context
     * @param partName key return by Rest API for name of parameter
     * @param uri uri of image
     * @return MultipartBody.Part
     */
    private MultipartBody.Part prepareFilePart(Context context, String partName, Uri uri) {
         File file = PathUtil.getFile(context, uri);
        // The content type comes from the content resolver for the original uri. The bytes are
        // read from the file PathUtil resolves.
        RequestBody requestFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(uri)), file);
        // The server receives the local file's name as the part's filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        return body;
    }

}
