/*
 * Logs every call to a public method in the controller package tree. The around advice reads the
 * request bound to the current thread, logs its URL, client IP, HTTP method and a parameter
 * summary, then runs the method and logs its result as JSON. paramSplicing chooses the parameter
 * text: the query string for GET, and for POST the first argument that is not a servlet request,
 * response or upload file. It falls back to getSimplifiedParamInfo when JSON serialization throws.
 */
package com.tormeria.wisdommedical.aspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

@Aspect
@Component
public class LogAspect {

    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    /**
     * 携带客户端ip地址的请求头
     */
    public static final String REQUEST_HEADER ="x-forwarded-for";



    /**
     * 横切点
     */
    @Pointcut(value = "execution(public * com.tormeria.wisdommedical.controller..*.*(..))")
    public void logAspect(){
    }



    /**
     * 环绕通知
     */
    @Around(value = "logAspect()")
    public Object deAround(ProceedingJoinPoint pjp) throws Throwable {
        // Assumes a request is bound to the thread, as during servlet handling. Otherwise ra is
        // null and sra.getRequest() throws NullPointerException before the controller method runs.
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();

        String ipaddress = null;
        //获取ip地址
        if (request.getHeader(REQUEST_HEADER) == null) {
            // Without the x-forwarded-for header the socket peer address is used. When the header
            // is present its raw value is logged, which may be a comma-separated chain of
            // addresses.
            ipaddress = request.getRemoteAddr();
        }else{
            ipaddress = request.getHeader(REQUEST_HEADER);
        }

        //获取请求路径
        String url = request.getRequestURL().toString();

        //请求类型
        String method = request.getMethod();

        //请求参数
        String queryString = request.getQueryString();

        //修正参数类型为字符串类型
         Object[] args = pjp.getArgs();
        String params = paramSplicing(args, method, queryString);


        log.info("请求地址:{},请求ip:{}", url, ipaddress);
        log.info("请求类型:{},请求参数:{}", method, params);

        //获取请求返回值
        Object result = pjp.proceed();
        // A null result logs this notice and then the JSON text null on the next line.
        if(null==result){
            log.info("请求结束的返回值为空");
        }
        // WriteMapNullValue keeps fields and map entries whose value is null in the logged JSON.
        log.info("请求结束的返回值:" + JSON.toJSONString(result, SerializerFeature.WriteMapNullValue));

        return result;
    }

    /**
     * 将对象属性和值转化成map
     *
     * @param obj
     * @return
     */
    public static Map<String, Object> getKeyAndValue(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>(16);
        //得到对象
        Class userCla = obj.getClass();
        /* 得到类中的所有属性集合 */
        Field[] fs = userCla.getDeclaredFields();
        // getDeclaredFields covers only fields declared on the runtime class itself, including
        // static ones but not inherited ones.
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            f.setAccessible(true); // 设置些属性是可以访问的
            Object val = new Object();
            try {
                val = f.get(obj);
                // 得到此属性的值
                map.put(f.getName(), val);
                // 设置键值
            } catch (IllegalArgumentException e) {
                // A field whose read fails is logged and left out of the map.
                log.error("IllegalArgumentException:",e);
            } catch (IllegalAccessException e) {
                log.error("IllegalAccessException:",e);
            }

        }
        return map;
    }

    private String paramSplicing(Object[] objs, String method, String queryString){
        // 入参为空
        if(objs == null || objs.length == 0){
            // This check runs first, so a GET handler with no arguments logs null even when the
            // URL carries a query string.
            return null;
        }
        
        if("GET".equalsIgnoreCase(method)){
            // For example, GET /x?a=1&b=2 logs a=1&b=2. Without a query string the value is null.
            return queryString;
        }
        
        if("POST".equalsIgnoreCase(method)){
            // 遍历方法的参数，找出自定义的参数，序列化
            for (Object obj : objs) {
                // 跳过请求响应和文件相关类型
                if (obj instanceof ServletRequest ||
                        obj instanceof ServletResponse ||
                        obj instanceof MultipartFile ||
                        obj instanceof MultipartFile[]) {
                    // The loop returns on the first argument that is not skipped, so later
                    // arguments are never logged. If every argument is skipped, the method ends
                    // with null.
                    continue;
                }
                try {
                    return JSON.toJSONString(obj,
                            // 忽略没有字段的getter方法
                            SerializerFeature.IgnoreNonFieldGetter,
                            // 禁用循环引用检测
                            SerializerFeature.DisableCircularReferenceDetect,
                            // 跳过所有transient修饰的字段
                            SerializerFeature.SkipTransientField,
                            // 忽略getter方法中的异常
                            SerializerFeature.IgnoreErrorGetter
                    );
                } catch (Exception e) {
                    log.debug("参数序列化失败，使用简化表示: {}", e.getMessage());
                    // Serialization failure falls back to a short description of the same argument
                    // rather than trying the next one.
                    return getSimplifiedParamInfo(obj);
                }
            }
        }

        // Methods other than GET and POST, such as PUT or DELETE, also reach this null.
        return null;
    }


    /**
     * 当JSON序列化失败时，提供有用的简化信息
     */
    private String getSimplifiedParamInfo(Object obj) {
        if (obj == null) {
            return "null";
        }

        Class<?> clazz = obj.getClass();
        String simpleName = clazz.getSimpleName();

        // 处理集合类型
        if (obj instanceof Collection) {
            // For example, an ArrayList of three items gives ArrayList[size=3].
            int size = ((Collection<?>) obj).size();
            return String.format("%s[size=%d]", simpleName, size);
        }

        // 处理Map类型
        if (obj instanceof Map) {
            int size = ((Map<?, ?>) obj).size();
            return String.format("%s[size=%d]", simpleName, size);
        }

        // 处理数组
        if (clazz.isArray()) {
            // For a String[] of length 2, simpleName is String[], giving String[][length=2].
            int length = Array.getLength(obj);
            return String.format("%s[length=%d]", simpleName, length);
        }

        // 尝试获取有用的toString表示
        try {
            String toString = obj.toString();
            // 如果toString方法被重写了（不是默认的Object.toString），使用它
            if (!toString.startsWith(clazz.getName() + "@")) {
                // 限制长度，避免过长的输出
                if (toString.length() > 200) {
                    // For example, a 250-character text keeps its first 200 characters followed by
                    // ....
                    return simpleName + ": " + toString.substring(0, 200) + "...";
                }
                return simpleName + ": " + toString;
            }
        } catch (Exception e) {
            // 忽略toString异常
        }

        // 如果没有有用的信息，返回类名和hashCode
        return simpleName + "@" + Integer.toHexString(obj.hashCode());
    }
}
