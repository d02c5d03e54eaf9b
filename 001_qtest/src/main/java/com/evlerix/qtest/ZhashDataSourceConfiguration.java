/*
 * Binds the datasource.zhash properties, which fill the src_* parameters of the Kitchen
 * hash-migration run.
 */
package com.evlerix.qtest;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("datasource.zhash")
public class ZhashDataSourceConfiguration
      extends DataSourceConfiguration {
}
