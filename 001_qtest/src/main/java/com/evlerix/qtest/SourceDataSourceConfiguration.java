/*
 * Binds the datasource.source properties, and adds originDatabase, the existing database that
 * mysqldump backs up, next to the inherited database that receives the copy.
 */
package com.evlerix.qtest;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("datasource.source")
public class SourceDataSourceConfiguration
    extends DataSourceConfiguration {
  private String originDatabase;

  public String getOriginDatabase() {
    return originDatabase;
  }

  public void setOriginDatabase(String originDatabase) {
    this.originDatabase = originDatabase;
  }
}
