package com.dallarex.customer.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * Uploads a file to Amazon S3 with Cognito identity pool credentials (us-west-2). Requests go
 * path-style to https://s3.amazonaws.com, so no bucket host names are used. The callback comes on
 * the main thread with the object's URL https://s3.amazonaws.com/bucket/key.
 */
public class UploadAmazonS3 {

    private static UploadAmazonS3 instance;
    private final String identityPoolId;
    private final AmazonS3Client s3Client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadAmazonS3(Context context, String identityPoolId) {
        this.identityPoolId = identityPoolId;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), identityPoolId, Regions.US_WEST_2);
        s3Client = new AmazonS3Client(credentialsProvider);
        // An explicit region keeps the client from asking S3 for the bucket's region first.
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
        s3Client.setEndpoint("https://s3.amazonaws.com");
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }

    public static UploadAmazonS3 getInstance(Context context, String identityPoolId) {
        if (instance == null || !instance.identityPoolId.equals(identityPoolId)) {
            instance = new UploadAmazonS3(context, identityPoolId);
        }
        return instance;
    }

    /**
     * keyPrefix is "bucket/folder", e.g. "dallarex-production/JobImages": the file goes to bucket
     * dallarex-production under the key JobImages/file name.
     */
    public void Upload_data(String keyPrefix, final File file, final UploadCallBack callBack) {
        int slash = keyPrefix.indexOf('/');
        final String bucket = slash < 0 ? keyPrefix : keyPrefix.substring(0, slash);
        final String key = (slash < 0 ? "" : keyPrefix.substring(slash + 1) + "/") + file.getName();
        new Thread() {
            @Override
            public void run() {
                try {
                    s3Client.putObject(bucket, key, file);
                    final String url = "https://s3.amazonaws.com/" + bucket + "/" + key;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(url);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.error(e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    public interface UploadCallBack {
        void success(String url);

        void error(String msg);
    }
}
