/*
 * Exposes a Configuration as a singleton Properties object built once from all of its keys, with
 * each value read through getString.
 */
package com.calvitro.commons.configuration.impl;

import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.FactoryBean;

public class ConfigurationPropertiesAdapter implements FactoryBean<Properties> {


	private Configuration configuration = null;
	private Properties instance;

	@Override
	public Properties getObject() {
		if(instance==null){
			// The copy is made on the first call and then reused, so later changes to the
			// configuration are not reflected. setConfiguration must be called before this.
			instance=createProperties(configuration);
		}
		return instance;
	}

	private Properties createProperties(final Configuration conf) {

		Properties p = new Properties();
		Iterator<String> it = conf.getKeys();
		while (it.hasNext()) {
			String key = it.next();
			p.put(key, conf.getString(key));
		}
		return p;
	}

	@Override
	public Class<?> getObjectType() {
		return Properties.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
}
