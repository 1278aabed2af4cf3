package com.calvitro.commons.client.processor;

import static org.junit.Assert.assertEquals;

import com.calvitro.commons.client.processor.sample.GreetingService;
import com.calvitro.commons.client.processor.sample.StockService;
import com.calvitro.commons.exporter.annotations.ServiceInterface;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class RemoteServicesTest {

    /** The exported bean. */
    public static class Greeter implements GreetingService {
        @Override
        public String greet(final String name) {
            return "Hello, " + name;
        }
    }

    /** An interface that extends the annotated one. */
    public interface LocalStockService extends StockService {
    }

    /** The bean exported under its annotation's url, found through the interface it implements. */
    public static class Stock implements LocalStockService {
        @Override
        public int available(final String sku) {
            // Returns the length of the sku, so "l-200" answers 5.
            return sku.length();
        }
    }

    /** Annotated itself, with no annotated interface to export it with: left out. */
    @ServiceInterface
    public static class Unexported {
    }

    @Test
    public void aCallThroughTheScannedProxyReachesTheExportedBean() throws Exception {
        final XmlWebApplicationContext serverContext = new XmlWebApplicationContext();
        serverContext.setConfigLocation("classpath:remoting-server-test.xml");
        // Port 0 lets the system choose a free port, which is read from the connector once the
        // server has started.
        final Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new DispatcherServlet(serverContext)), "/remoting/*");
        server.setHandler(handler);
        // The server must be started before its local port is read for the client url.
        server.start();
        try (GenericXmlApplicationContext client = new GenericXmlApplicationContext()) {
            final HessianProxyFactoryBeanPostProcessor processor = new HessianProxyFactoryBeanPostProcessor();
            processor.setUrl("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/remoting/");
            // The scan covers the sample package, which holds both annotated interfaces.
            processor.setBasePackages(new String[] {GreetingService.class.getPackage().getName()});
            // Registered before load and refresh so that it runs while the client context
            // refreshes.
            client.addBeanFactoryPostProcessor(processor);
            client.load("classpath:com/calvitro/commons/client/processor/hessian-proxy-factory.xml");
            client.refresh();

            assertEquals("Hello, Ada", client.getBean(GreetingService.class).greet("Ada"));
            // StockService is reached under the url of its annotation; "l-200" has 5 characters.
            assertEquals(5, client.getBean(StockService.class).available("l-200"));
        } finally {
            // The client context has already been closed by try-with-resources when the server
            // stops here.
            server.stop();
        }
    }
}
