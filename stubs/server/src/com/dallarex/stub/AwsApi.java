package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Stands in for the Amazon services the AWS SDK reaches for the app's uploads: Cognito identity
 * (GetId, GetCredentialsForIdentity: unauthenticated identities) and S3 PutObject / GetObject,
 * path-style on s3.amazonaws.com; files are kept in memory. Signatures are not checked.
 */
final class AwsApi {
    private static final String COGNITO = "cognito-identity.us-west-2.amazonaws.com";
    private final State state;

    AwsApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.post(COGNITO, "/", this::cognito);
        r.host("PUT", "s3.amazonaws.com", this::put);
        r.host("GET", "s3.amazonaws.com", req -> {
            Router.Raw file = state.files.get(req.path);
            return file != null ? file : new Router.Raw(404, "application/xml",
                    ("<Error><Code>NoSuchKey</Code><Key>" + req.path + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** X-Amz-Target GetId: a new identity; GetCredentialsForIdentity: credentials for an hour. */
    private Object cognito(Router.Req req) throws Exception {
        JsonNode in = Json.MAPPER.readTree(req.body);
        String target = String.valueOf(req.headers.getFirst("X-Amz-Target"));
        ObjectNode out = Json.MAPPER.createObjectNode();
        if (target.endsWith(".GetId")) {
            // GetId ignores the request body, so no IdentityPoolId is required or checked here,
            // whereas Cognito rejects a missing or unknown pool.
            out.put("IdentityId", "us-west-2:" + java.util.UUID.randomUUID());
        } else if (target.endsWith(".GetCredentialsForIdentity") && in.hasNonNull("IdentityId")) {
            // Any IdentityId is echoed back with fresh credentials, even one GetId never issued;
            // Cognito answers an unknown identity with ResourceNotFoundException.
            out.put("IdentityId", in.get("IdentityId").asText());
            out.putObject("Credentials").put("AccessKeyId", "ASIA" + state.randomText(16, "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"))
                    .put("SecretKey", state.randomText(40, "0123456789abcdef"))
                    .put("SessionToken", state.randomText(64, "0123456789abcdef"))
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
        } else {
            out.put("__type", "InvalidParameterException").put("message", "Unsupported: " + target);
            return new Router.Raw(400, "application/x-amz-json-1.1", Json.MAPPER.writeValueAsBytes(out));
        }
        return new Router.Raw(200, "application/x-amz-json-1.1", Json.MAPPER.writeValueAsBytes(out));
    }

    /** PUT /bucket/key: keeps the file (decoded from aws-chunked when streamed so); ETag: its MD5. */
    private Object put(Router.Req req) throws Exception {
        byte[] data = req.body;
        if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(req.headers.getFirst("x-amz-content-sha256"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int at = 0;
            while (true) { // <size hex>;chunk-signature=...\r\n<data>\r\n, ending with size 0
                int eol = indexOfCrLf(data, at);
                String header = new String(data, at, eol - at, StandardCharsets.US_ASCII);
                int size = Integer.parseInt(header.split(";")[0].trim(), 16);
                if (size == 0)
                    break;
                out.write(data, eol + 2, size);
                at = eol + 2 + size + 2;
            }
            data = out.toByteArray();
        }
        String type = req.headers.getFirst("Content-Type");
        // Any bucket in the path is accepted, unlike S3, which answers NoSuchBucket for a bucket
        // that does not exist.
        state.files.put(req.path, new Router.Raw(200, type == null ? "application/octet-stream" : type, data));
        Router.Raw reply = new Router.Raw(200, "text/plain", new byte[0]);
        reply.headers.put("ETag", "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"");
        return reply;
    }

    private static int indexOfCrLf(byte[] data, int from) {
        for (int i = from; i + 1 < data.length; i++)
            if (data[i] == '\r' && data[i + 1] == '\n')
                return i;
        throw new IllegalArgumentException("aws-chunked body without CRLF");
    }
}
