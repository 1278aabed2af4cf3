/*
 * Loads the shared Spring test context and checks the injected ApacheHttpClientConfig bean: its
 * read timeout must be 5000 and its cookie handling must be switched off.
 */
package com.calvitro.commons.client;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.apache.config.ApacheHttpClientConfig;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/hybris-commons-rest-client-spring-test.xml")
public class ClientConfigFactoryBeanTest {
    @Autowired
    private ApacheHttpClientConfig clientConfig;

    @Test
    public void checkTimeoutAssignedCorrectly() {
        // Integer.valueOf matters because assertEquals compares objects, and the Integer 5000
        // would not equal a Long 5000.
        Assert.assertEquals(Integer.valueOf(5000), clientConfig.getProperty(ClientConfig.PROPERTY_READ_TIMEOUT));
    }

    @Test
    public void checkHandleCookies() {
        Assert.assertFalse((Boolean) clientConfig.getProperty(ApacheHttpClientConfig.PROPERTY_HANDLE_COOKIES));
    }
}
