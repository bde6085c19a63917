/*
 * Uploads, addresses, downloads and deletes objects in Aliyun OSS through static methods. Spring
 * writes the endpoint, keys and default bucket into static fields through the instance setters, so
 * the static methods work only after this component has been created. Each method that talks to
 * OSS opens its own OSSClient and shuts it down before returning, except getNewClient. uploadFile
 * sets a per-thread bucket that currentBucket prefers over the default; downloadLocal,
 * createFolder and deleteFolder use the default bucket directly.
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * oos工具类
 */
@Component
public class OSSClientUtil {
    private final static Log log = LogFactory.getLog(OSSClientUtil.class);

    private static String endpoint;
    //密钥
    private static String accessKeyId;
    private static String accessKeySecret;
    //oss的bucket
    private static String bucketName;

    @Value("${oss.endpoint}")
    public void setEndpoint(String endpoint) {
        OSSClientUtil.endpoint = endpoint;
    }

    @Value("${oss.accessKeyId}")
    public void setAccessKeyId(String accessKeyId) {
        OSSClientUtil.accessKeyId = accessKeyId;
    }

    @Value("${oss.accessKeySecret}")
    public void setAccessKeySecret(String accessKeySecret) {
        OSSClientUtil.accessKeySecret = accessKeySecret;
    }

    private static final SecureRandom random = new SecureRandom();

    private static ObjectMapper om = new ObjectMapper();

    /**
     * Holds the bucket chosen by uploadFile for the current thread. It must be removed after use,
     * because pooled threads would otherwise carry it into unrelated calls.
     */
    private static final ThreadLocal<String> uploadBucket = new ThreadLocal<>();

    /**
     * Falls back to the configured bucketName when no per-thread bucket is set, for example in
     * calls outside uploadFile.
     */
    private static String currentBucket() {
        String bucket = uploadBucket.get();
        return bucket != null ? bucket : bucketName;
    }

    /**
     * oos上传文件，默认使用随机 id为 文件名
     * @param file
     * @return
     * @throws Exception
     */
    private static String uploadImg2Oss(MultipartFile file) throws Exception {
        // 1024 * 1024 = 1048576 bytes, so a 1048577-byte file is refused before any upload.
        if(file.getSize() > 1024 *1024 *1){//文件最大1M
            throw new Exception("上传图片大小不能超过1M！");
        }
        // The suffix is taken from the last dot and lower-cased, so "Scan.PNG" gives ".png" and a
        // name without a dot gives "".
        String originalFilename = file.getOriginalFilename();
        // 获取文件名后缀名
        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        // 重新随机生成名字
        // id加上时间戳定位准确
        String name = String.valueOf(random.nextInt(10000)) + System.currentTimeMillis() + suffix;
        // The key is a random number below 10000, then the current millis, then the suffix. For
        // example, 42, 1234567890123 and ".png" give "421234567890123.png".
        try {
            InputStream inputStream = file.getInputStream();
            // uploadFile2OSS reports failure by returning "", so an empty ETag is turned into an
            // exception here.
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            throw e;
        }
        return name;
    }

    /**
     * Same size check and upload as uploadImg2Oss, but the key is fixed as "bdDocInfo" + path +
     * suffix. Uploading again with the same path therefore overwrites the earlier object.
     */
    public static String uploadImg2OssNew(MultipartFile file,String path)  throws Exception {
        if(file.getSize() > 1024 *1024 *1){//文件最大1M
            throw new Exception("上传图片大小不能超过1M！");
        }
        String originalFilename = file.getOriginalFilename();
        // 获取文件名后缀名
        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        Random random1=new Random();
        String name ="bdDocInfo"+ path + suffix;
        try {
            InputStream inputStream = file.getInputStream();
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            throw e;
        }
        return name;
    }


    /**
     * Works like uploadImg2Oss, but puts the caller's path before the random number and timestamp,
     * so path acts as a key prefix.
     */
    public static String uploadStamp(MultipartFile file,String path)  throws Exception {
        if(file.getSize() > 1024 *1024 *1){//文件最大1M
            throw new Exception("上传图片大小不能超过1M！");
        }
        String originalFilename = file.getOriginalFilename();
        // 获取文件名后缀名
        String suffix = originalFilename.lastIndexOf('.') < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf('.')).toLowerCase();
        // 重新随机生成名字
        // id加上时间戳定位准确
        String name =path + random.nextInt(10000) + System.currentTimeMillis() + suffix;
        try {
            InputStream inputStream = file.getInputStream();
            if ("".equals(uploadFile2OSS(inputStream, name))) {
                throw new IOException("上传文件失败: " + name);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            throw e;
        }
        return name;
    }

    /**
     * Keeps only the text after the last "/", so "a/b/c.png" looks up key "c.png". A blank input
     * returns null without contacting OSS.
     */
    public static String getImgUrl(String fileUrl) {
        if (!StringUtils.isBlank(fileUrl)) {
            String[] split = fileUrl.split("/");
            return getUrl(split[split.length - 1]);
        }
        return null;
    }


    /**
     * 上传到OSS服务器  如果同名文件会覆盖服务器上的
     *
     * @param instream
     *            文件流
     * @param fileName
     *            文件名称 包括后缀名
     * @return 出错返回"" ,唯一MD5数字签名
     */
    public static String uploadFile2OSS(InputStream instream, String fileName) {
        // Stays "" unless putObject returns, which is how callers detect failure. Only IOException
        // is caught; other exceptions propagate after the finally block closes the stream and
        // shuts the client down.
        String ret = "";
        //创建OSSClient实例。
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        try {
            //创建上传Object的Metadata
            // 必须设置ContentLength
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The content length comes from available(), so the whole content must be reported as
            // readable at once by the stream.
            objectMetadata.setContentLength(instream.available());
            objectMetadata.setCacheControl("no-cache");
            objectMetadata.setHeader("Pragma", "no-cache");
            // The type is looked up from the whole file name. Content-Disposition inline asks
            // browsers to display the file rather than download it.
            objectMetadata.setContentType(getcontentType(fileName));
            objectMetadata.setContentDisposition("inline;filename=" + fileName);
            //上传文件

            log.info(instream.available());
            // Through currentBucket, uploads started by uploadFile go to its bucket and all other
            // calls go to the default bucket.
            PutObjectResult putResult = ossClient.putObject(currentBucket(), fileName, instream, objectMetadata);
            ret = putResult.getETag();
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage(),e);
            }
            ossClient.shutdown();
        }
        return ret;
    }


    /**
     * Description: 判断OSS服务文件上传时文件的contentType
     * @param filenameExtension 文件后缀
     * @return String
     */
    public static String getcontentType(String filenameExtension) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // Callers pass a full file name such as "a.png", and the type is matched on its extension.
        // An unknown or missing extension falls back to text/plain.
        String type = fileNameMap.getContentTypeFor(filenameExtension);
        if (StringUtils.isBlank(type)) {
            return "text/plain";
        }
        return type;
    }


    /**
     * 获取图片路径
     * @param key
     * @return
     */
    public static String getUrl(String key) {
        // 创建OSSClient实例
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        // 设置URL过期时间为10年
        Date expiration = new Date(System.currentTimeMillis() + 3600L * 1000 * 24 * 365 * 10);
        // 生成URL
        URL url = ossClient.generatePresignedUrl(currentBucket(), key, expiration);
        // The URL was signed for 3600L * 1000 * 24 * 365 * 10 = 315360000000 ms. The long literal
        // keeps that product from overflowing int.
        ossClient.shutdown();
        if (url != null) {
            // Only protocol, host and path are returned. The query string with the signature
            // parameters is dropped, so the result carries no signature or expiry.
            return url.getProtocol() + "://" + url.getHost() + url.getPath();
        }
        return null;
    }
    /**
     * 获取静态文件显示的地址
     *
     * @param hostUrl
     * @param ossFileName
     */
    public static String getViewUrl(String hostUrl, String ossFileName) {
        String xurl = "https://" + hostUrl + ossFileName;
        return xurl;
    }

    /**
     * 校验图片尺寸，尺寸一致时上传图片
     *
     * @return
     */
    public static String checkImgScale (int widthCheck, int heightCheck, MultipartFile file) {

        // try-with-resources closes this stream, and uploadFile later opens a fresh stream from
        // the MultipartFile.
        try (InputStream inputStream = file.getInputStream()) {
            BufferedImage sourceImg = ImageIO.read(inputStream);
            // ImageIO.read returns null for data it cannot decode. That case is treated like a
            // size mismatch and yields the code -1 JSON.
            float width = sourceImg == null ? 0 : sourceImg.getWidth();
            float height = sourceImg == null ? 0 : sourceImg.getHeight();
            // An exact match is required: checking for 200x100 refuses a 200x101 image.
            if (sourceImg == null || width!=widthCheck || height!=heightCheck) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", -1);
                resultMap.put("msg", "failed");
                resultMap.put("data", null);
                return om.writeValueAsString(resultMap);
            }  else {
                // Images that match go to the fixed bucket "hxdoctor" through uploadFile.
                return uploadFile(file, "hxdoctor");
            }
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        }

        // Reached when reading the image or writing the failure JSON throws an IOException.
        return null;
    }


    /**
     * Returns a JSON string. On success it has code 0, data.src with the URL from getUrl and
     * data.title with the stored name; on failure it has code -1 and the error message. It returns
     * "" only if even the failure JSON cannot be written.
     */
    public static String uploadFile(MultipartFile file, String bucket) {
        Map<String, Object> resultMap = new HashMap<>();
        String content = "";
        try {
            // Must be set before uploadImg2Oss and getUrl so that both use the requested bucket.
            // The finally block removes it even when the upload fails.
            uploadBucket.set(bucket);
            log.info("------------upload file-------name:" + file.getOriginalFilename() + " size:" + file.getSize());
            String fileName = OSSClientUtil.uploadImg2Oss(file);
            String url = OSSClientUtil.getUrl(fileName);
            resultMap.put("code", 0);
            resultMap.put("msg", "sucess");
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("src", url);
            dataMap.put("title", fileName);
            resultMap.put("data", dataMap);

            content = om.writeValueAsString(resultMap);
        } catch (Exception e) {
            log.error("上传图片失败", e);
            resultMap.put("code", -1);
            resultMap.put("msg", "imageUploadFailed" + e.getMessage());
            content = "";
            try {
                content = om.writeValueAsString(resultMap);
            } catch (JsonProcessingException e1) {
                // ignore
            }
        } finally {
            uploadBucket.remove();
        }

        return content;
    }


    /**
     * Reads from the default bucket, not the per-thread one, and loads the whole object into
     * memory. Any failure is rethrown wrapped in a RuntimeException.
     */
    public static byte[] downloadLocal(String fileName) {
        OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        try {
            OSSObject ossObject = ossClient.getObject(new GetObjectRequest(bucketName, fileName));
            InputStream is = ossObject.getObjectContent();
            byte[] bs =  FileCopyUtils.copyToByteArray(is);
            return bs;
        } catch (Exception e) {
            log.error("下载文件失败",e);
            throw new RuntimeException(e);
        } finally {
            ossClient.shutdown();
        }
    }


    public static String getBucketName() {
        return bucketName;
    }

    @Value("${oss.bucketName}")
    public void setOssBucketName(String bucketName) {
        OSSClientUtil.bucketName = bucketName;
    }

    /**
     * Changes the default bucket for all threads, because bucketName is static.
     */
    public static void setBucketName(String bucketName) {
        OSSClientUtil.bucketName = bucketName;
    }

    /**
     * 方法功能说明: 建立文件夹
     */
    public static void createFolder (String objectName) {
        // Creates an empty object named objectName in the default bucket. The content length of 0
        // matches the empty stream.
        OSSClient client = getNewClient();
        // 构建一个空的文件流
        ObjectMetadata objectMeta = new ObjectMetadata();
        byte[] buffer = new byte[0];
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        objectMeta.setContentLength(0);
        try {
            // 创建一个只有名称的空object
            client.putObject(bucketName, objectName, in, objectMeta);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                log.error("出现异常",e);
            }
            client.shutdown();
        }
    }

    /**
     * 方法功能说明: 删除文件夹
     */
    public static void deleteFolder (String objectName) {
        OSSClient client = getNewClient();
        try {
            // Existence is checked first, so a missing name only prints a message instead of
            // calling deleteObject.
            boolean isObjectExist = client.doesObjectExist(bucketName, objectName);
            System.out.println("rs:" + isObjectExist);
            if (isObjectExist) {
                System.out.println("存在,可以删除");
                client.deleteObject(bucketName, objectName);
            } else {
                System.out.println("文件夹不存在，无法删除！");
            }
        } finally {
            client.shutdown();
        }
    }

    /**
     * 方法功能说明: 获取client
     */
    public static OSSClient getNewClient () {
        // The caller owns the returned client and must shut it down, as createFolder and
        // deleteFolder do.
        return new OSSClient(endpoint, accessKeyId, accessKeySecret);
    }

}
