/*
 * Parses an XML string into an instance of the given class with JAXB.
 */
package com.tormeria.wisdommedical.util;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

/**
 * xml 工具（JAXB）
 */
public class XmlUtil {

    /**
     * xml 转 Java 对象：根元素下的子元素按属性名映射，根元素名不限
     */
    public static <T> T convertToJavaBean(String xml, Class<T> clazz) throws JAXBException {
        // Passing the class to unmarshal binds the root element to it whatever its tag name. A new
        // JAXBContext is built on each call.
        return JAXBContext.newInstance(clazz).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), clazz).getValue();
    }
}
