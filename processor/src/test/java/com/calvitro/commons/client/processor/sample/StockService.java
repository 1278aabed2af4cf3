package com.calvitro.commons.client.processor.sample;

import com.calvitro.commons.exporter.annotations.ServiceInterface;

/**
 * A remote service interface exported and called under the url of its annotation.
 */
@ServiceInterface(url = "stock")
public interface StockService {

    int available(String sku);
}
