/*
 * Uploads multipart files and raw streams to an OSS bucket, builds access URLs for stored objects,
 * downloads objects as byte arrays, and creates or deletes zero-length folder markers. The upload
 * methods check the size, build an object name and pass the stream to uploadFile2OSS.
 * uploadFile2OSS reports a failure as an empty ETag, which the callers turn into an exception.
 * uploadFile is the entry point that returns JSON: it stores a bucket name in a thread-local so
 * that the nested upload and getUrl both use it, then clears it. Each operation builds its own
 * client and shuts it down afterwards.
 */
package com.tormeria.wisdommedical.util;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

public class OSSClientUtil {

    private final static Log log = LogFactory.getLog(OSSClientUtil.class);
    private static String endpoint = "https://oss-cn-beijing.aliyuncs.com";
    private static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private static String bucketName = "cdn2019";
    private final static SecureRandom random = new SecureRandom();
    private static ObjectMapper om = new ObjectMapper();
    /**
     * Per-thread bucket override read by currentBucket. Only uploadFile sets it, and it clears it
     * in a finally block so a pooled thread does not carry it into a later request.
     */
    private static final ThreadLocal<String> uploadBucket = new ThreadLocal<>();

    /**
     * Returns this thread's override if one is set, otherwise the shared static bucketName.
     */
    private static String currentBucket() {
        String bucket = uploadBucket.get();
        return bucket != null ? bucket : bucketName;
    }

    /**
     * 上传图片
     *
     * @param file
     * @throws Exception
     */
    private static String uploadImg2Oss(MultipartFile file) throws Exception {
        // The limit is 1,048,576 bytes, and a file of exactly that size passes.
        if (file.getSize() > 1024 * 1024 ) {
            throw new Exception("上传图片大小不能超过1M！");
        }
        String originalFilename = file.getOriginalFilename();
        // Takes everything from the last dot and lowercases it, so "scan.Photo.PNG" gives ".png"
        // and a name with no dot gives an empty suffix.
        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        // The name is a random number from 0 to 9999 followed directly by the epoch milliseconds
        // and the suffix. For example, 42 and 1234567890123 give "421234567890123.png"; there is
        // no separator between the two numbers.
        String name = String.valueOf(random.nextInt(10000)) + System.currentTimeMillis() + suffix;
        try {
            InputStream inputStream = file.getInputStream();
            // uploadFile2OSS signals failure by returning an empty string instead of throwing, so
            // this check is what turns a failure into an exception.
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return name;
    }
    /**
     * 上传图片
     *
     * @param file
     * @throws Exception
     */
    public static String uploadImg2OssNew(MultipartFile file, String path) throws Exception {
        if (file.getSize() > 1024 * 1024 ) {
            throw new Exception("上传图片大小不能超过1M！");
        }
        String originalFilename = file.getOriginalFilename();
        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        Random random = new Random();
        // The key is built only from the caller's path and the suffix, with no random part, so a
        // second upload with the same path and suffix overwrites the same object.
        String name = "hkdDocInfo"+path + suffix;
        try {
            InputStream inputStream = file.getInputStream();
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return name;
    }
    /**
     * 公用方法传递目录参数上传
     *
     * @throws Exception
     */
    public static String uploadStamp(MultipartFile file,String path) throws Exception {
        if (file.getSize() > 1024 * 1024) {
            throw new Exception("上传图片大小不能超过1M！");
        }
        String originalFilename = file.getOriginalFilename();

        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        // path is prepended as given; pass a value ending in "/" to place the object under a
        // folder-like prefix.
        String name = path+random.nextInt(10000) + System.currentTimeMillis() + suffix;
        try {
            InputStream inputStream = file.getInputStream();
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return name;
    }


    /**
     * 获得图片路径
     *
     * @param fileUrl
     * @return
     */
    public static String getImgUrl(String fileUrl) {
        if (!StringUtils.isBlank(fileUrl)) {
            String[] split = fileUrl.split("/");
            return getUrl(split[split.length - 1]);
        }
        return null;
    }

    /**
     * 上传文件到OSS，返回ETag
     *
     * @param instream
     * @param fileName
     */
    public static String uploadFile2OSS(InputStream instream, String fileName) {
        String ret = "";
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        try {

            // 创建上传Object的Metadata
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The length comes from available(), which is the number of bytes the stream can
            // deliver without blocking, not necessarily its full size.
            objectMetadata.setContentLength(instream.available());

            objectMetadata.setCacheControl("no-cache");
            objectMetadata.setHeader("Pragma", "no-cache");

            // The content type is looked up from the object name, and "inline" asks browsers to
            // display the file rather than download it.
            objectMetadata.setContentType(getcontentType(fileName));
            objectMetadata.setContentDisposition("inline;filename=" + fileName);
            //上传文件
            log.info(instream.available());
            // Writes to currentBucket(), so inside uploadFile this is the caller's bucket and
            // elsewhere the default one.
            PutObjectResult putResult = ossClient.putObject(currentBucket(), fileName, instream, objectMetadata);
            ret = putResult.getETag();
        } catch (IOException e) {
            // Only IOException is caught, and ret then stays "" so callers treat the upload as
            // failed. Other exceptions from putObject propagate after the finally block runs.
            log.error(e.getMessage(), e);
        } finally {
            // The stream is closed here whatever the outcome, so callers must not reuse it.
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            ossClient.shutdown();
        }
        return ret;
    }

    public static String getcontentType(String filenameExtension) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The whole file name is passed, and the JDK map matches it by extension; an unknown
        // extension falls back to text/plain.
        String type = fileNameMap.getContentTypeFor(filenameExtension);
        if (StringUtils.isBlank(type)) {

            return "text/plain";
        }
        return type;
    }

    public static String getUrl(String key) {
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        // 315360000000 ms is 3650 days, so the signature would stay valid for about ten years.
        Date expiration = new Date(System.currentTimeMillis() + 315360000000L);
        URL url = ossClient.generatePresignedUrl(currentBucket(), key, expiration);
        ossClient.shutdown();
        if (url != null) {
            // Only the protocol, host and path are kept, so the signature query string is dropped
            // and the result is the plain object URL.
            String imgUrl = url.getProtocol() + "://" + url.getHost() + url.getPath();
            return imgUrl;
        }
        return null;
    }

    public static String getViewUrl(String hostUrl,String ossFileName){
        String xurl="https://"+hostUrl+ossFileName;

        return xurl;
    }

    /**
     * 验证图片是否符合要求
     *
     * @param widthCheck  宽
     * @param heightCheck 高
     * @return
     */
    public static String checkImgScale(int widthCheck, int heightCheck, MultipartFile file) {
        try (InputStream inputStream = file.getInputStream()) {
            BufferedImage sourceImg = ImageIO.read(inputStream);
            // ImageIO.read returns null when no reader accepts the data, so a file that is not an
            // image yields null rather than the error JSON.
            if (sourceImg == null) {
                return null;
            }
            float width = sourceImg.getWidth();
            float height = sourceImg.getHeight();
            // The dimensions must match exactly, so a 200x200 check rejects a 201x200 image.
            if(width==widthCheck && height==heightCheck){
                // On a match the file is uploaded to the "hxdoctor" bucket and uploadFile's JSON
                // is returned.
                return uploadFile(file,"hxdoctor");
            }else{
                Map<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("code", -1);
                resultMap.put("msg", "failed");
                resultMap.put("data", null);
                return om.writeValueAsString(resultMap);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 上传图片到OSS
     */
    public static String uploadFile(MultipartFile file, String bucket) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            // Set before uploadImg2Oss so that both uploadFile2OSS and getUrl read this bucket
            // through currentBucket().
            uploadBucket.set(bucket);
            log.info("------------upload file-------name:" + file.getOriginalFilename() + " size:" + file.getSize());
            String fileName = uploadImg2Oss(file);
            String url = getUrl(fileName);
            resultMap.put("code", 0);
            resultMap.put("msg", "sucess");
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("src", url);
            dataMap.put("title", fileName);
            // The success JSON has code 0 and a data map whose src is the unsigned object URL and
            // whose title is the generated object name.
            resultMap.put("data", dataMap);
            String content = om.writeValueAsString(resultMap);
            return content;
        } catch (Exception e) {
            log.error("上传图片失败", e);
            resultMap.put("code", -1);
            resultMap.put("msg", "imageUploadFailed" + e.getMessage());
            // If even the error map cannot be serialized, an empty string is returned.
            String content = "";
            try {
                content = om.writeValueAsString(resultMap);
            } catch (JsonProcessingException e1) {
            }
            return content;
        } finally {
            uploadBucket.remove();
        }
    }

    /**
     * 下载文件
     *
     * @param fileName
     * @return
     */
    public static byte[] downloadLocal(String fileName) {
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        try {
            // Reads from the static bucketName, not from the thread-local override.
            OSSObject ossObject = ossClient.getObject(new GetObjectRequest(bucketName, fileName));
            InputStream is = ossObject.getObjectContent();
            byte[] bs = FileCopyUtils.copyToByteArray(is);
            return bs;
        } catch (Exception e) {
            log.error("下载文件失败", e);
            // Any failure, including a missing object, is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        } finally {
            ossClient.shutdown();
        }
    }

    public static String getBucketName() {
        return bucketName;
    }

    public static void setBucketName(String bucketName) {
        // Changes the default bucket for every thread, because the field is static.
        OSSClientUtil.bucketName = bucketName;
    }

    //创建文件夹
    public static void createFolder(String objectName) {

        OSSClient client = getNewClient();

        ObjectMetadata objectMeta = new ObjectMetadata();
        /**
         * 这里的size为0，注意OSS本身没有文件夹的概念，这里创建的文件夹本质上是一个size为0的文件。
         * 以/结尾来模拟一个文件夹
         * */
        byte[] buffer = new byte[0];
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        objectMeta.setContentLength(0);
        try {
            // Writes to the default bucket; objectName should end with "/" for the object to act
            // as a folder, as the note above says.
            client.putObject(bucketName, objectName, in, objectMeta);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                log.error("出现异常", e);
            }
            client.shutdown();
        }
    }

    //删除文件夹
    public static void deleteFolder(String objectName) {

        OSSClient client = getNewClient();
        try {
        // 判断文件是否存在
        boolean isObjectExist = client.doesObjectExist(bucketName, objectName);
        System.out.println("rs:" + isObjectExist);
        if (isObjectExist) {
            System.out.println("存在,可以删除");
            //调用删除方法或者操作
            client.deleteObject(bucketName, objectName);
        } else {
            System.out.println("文件夹不存在，无法删除！");
        }
        } finally {
            client.shutdown();
        }
    }

    /**
     * The caller owns the returned client and must call shutdown on it.
     */
    public static OSSClient getNewClient() {
        OSSClient client = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        return client;
    }

}
