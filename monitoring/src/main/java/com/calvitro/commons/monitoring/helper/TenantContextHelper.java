package com.calvitro.commons.monitoring.helper;

import com.calvitro.commons.tenant.TenantContextService;
import com.calvitro.commons.tenant.TenantContextTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A helper class with methods to gather data for different tenant ids.
 *
 */
public class TenantContextHelper {

    @Autowired
    private TenantContextService tenantContextService;

    /**
     * Sums tenant request numbers.
     *
     * @param tenants
     *            the tenants used for calculation.
     *
     * @return total number of requests.
     */
    public long getSumForTenants(final CountingOperation<Long> callback, final Collection<String> tenants) {
        // Null or empty tenant collections yield 0 without touching the tenant context.
        if (tenants != null && !tenants.isEmpty()) {
            long totalNumber = 0;
            for (final String tenant : tenants) {
                totalNumber += countNumberForTenant(tenant, callback).longValue();
            }
            return totalNumber;
        }
        return 0L;
    }

    /**
     * average of tenant request numbers.
     *
     * @param tenants
     *            the tenants used for calculation.
     *
     * @return average of requests.
     */
    public Long getAverageForTenants(final CountingOperation<Long> callback, final Collection<String> tenants) {
        if (tenants != null && !tenants.isEmpty()) {
            // Integer division truncates: a sum of 7 over 2 tenants averages to 3.
            return getSumForTenants(callback, tenants) / tenants.size();
        }
        return 0L;
    }

    /**
     * Returns the maximum of tenant request numbers.
     *
     * @param tenants
     *            the tenants used for calculation.
     * @return maximum number of requests.
     */
    public Long getMaxForTenants(final CountingOperation<Long> callback, final Collection<String> tenants) {
        // Starts at 0, so if all values are negative the result is 0. A null count from the
        // callback would throw on unboxing.
        Long max = 0L;
        if (tenants != null && !tenants.isEmpty()) {
            for (final String tenant : tenants) {
                final Long newValue = countNumberForTenant(tenant, callback);
                if (newValue > max) {
                    max = newValue;
                }
            }
            return max;
        }
        return 0L;
    }

    /**
     * Get value for a tenant id.
     *
     * @param tenantId
     *            the given tenant id.
     *
     * @return the calculated value.
     */
    public <T> T getForTenant(final CountingOperation<T> callback, final String tenantId) {
        // Null or empty tenant id returns null without running the callback.
        if (tenantId != null && !tenantId.isEmpty()) {
            return countNumberForTenant(tenantId, callback);
        }
        return null;
    }

    /**
     * For every given tenant return the calculated value.
     *
     * @param tenants
     * @return Map where for every tenant we have an amount one it.
     */
    public <T> Map<String, T> getPerTenant(final CountingOperation<T> callback, final Collection<String> tenants) {
        // Returns an immutable empty map for null or empty input; callers must not add to it.
        if (tenants != null && !tenants.isEmpty()) {

            final Map<String, T> perTenantMapping = new HashMap<String, T>();

            for (final String tenant : tenants) {
                final T amount = countNumberForTenant(tenant, callback);
                // Duplicate tenant ids in the collection run the callback again and keep the last
                // result.
                perTenantMapping.put(tenant, amount);
            }

            return perTenantMapping;
        }
        return Collections.emptyMap();
    }

    /**
     * For every given tenant return the calculated values and sum them.
     *
     * @param tenants
     * @return Map with the values of all tenants summed per key.
     */
    public Map<String, Long> getSumPerTenant(final CountingOperation<Map<String, Long>> callback, final Collection<String> tenants) {
        // Merges each tenant's key-to-count map into one total per key; a tenant returning a null
        // map causes a NullPointerException.
        final Map<String, Map<String, Long>> perTenantResult = getPerTenant(callback, tenants);
        final Map<String, Long> result = new HashMap<String, Long>();
        for (final Map<String, Long> tenantMap : perTenantResult.values()) {
            sumSecondMapValuesToFirstMapValues(result, tenantMap);
        }
        return result;
    }

    /**
     * Helper method to sum the values of two maps. By summation we mean {@code result = map1 + map2}.
     *
     * @param firstMap
     *            the map used as the first summand and where the result is stored.
     * @param secondMap
     *            the map used as the second summand.
     */
    private void sumSecondMapValuesToFirstMapValues(final Map<String, Long> firstMap, final Map<String, Long> secondMap) {
        for (final Map.Entry<String, Long> entry : secondMap.entrySet()) {
            // Keys missing from the result are copied in; existing keys are added to. Example:
            // {a=2} and {a=3,b=1} give {a=5,b=1}.
            if (firstMap.get(entry.getKey()) != null) {
                firstMap.put(entry.getKey(), firstMap.get(entry.getKey()).longValue() + entry.getValue().longValue());
            } else {
                firstMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private <T> T countNumberForTenant(final String tenant, final CountingOperation<T> callback) {
        // Runs the callback inside the given tenant's context, so tenant-scoped lookups in count()
        // resolve against that tenant.
        return tenantContextService.executeWithTenant(new TenantContextTemplate<T>(tenant) {

            /*
             * (non-Javadoc)
             * @see com.calvitro.commons.tenant.TenantContextTemplate#execute()
             */
            @Override
            public T execute() {
                return callback.count();
            }
        });
    }
}
