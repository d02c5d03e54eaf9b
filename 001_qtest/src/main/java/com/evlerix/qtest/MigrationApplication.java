package com.evlerix.qtest;

import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Starts the program: MigrateService runs the whole migration once the context is up. Liquibase is
 * run by LiquibaseService alone, on the data sources below.
 */
@SpringBootApplication(exclude = LiquibaseAutoConfiguration.class)
public class MigrationApplication {

  public static void main(String[] args) {
    SpringApplication.run(MigrationApplication.class, args);
  }

  @Bean
  public DataSource sourceDataSource(SourceDataSourceConfiguration configuration) {
    return dataSource("jdbc:mariadb://", configuration, configuration.getDatabase(), "");
  }

  /**
   * Works in the destination schema. Until the data pass creates that schema, public is used.
   */
  @Bean
  public DataSource destinationDataSource(DestinationDataSourceConfiguration configuration) {
    return dataSource("jdbc:postgresql://", configuration, configuration.getDatabase(),
                      "?currentSchema=" + configuration.getSchema() + ",public");
  }

  /**
   * The maintenance database of the destination server, where the destination database is created.
   */
  @Bean
  public DataSource predestinationDataSource(DestinationDataSourceConfiguration configuration) {
    return dataSource("jdbc:postgresql://", configuration, "postgres", "");
  }

  private DataSource dataSource(String prefix, DataSourceConfiguration configuration,
                                String database, String options) {
    String url = prefix + configuration.getHost() + ":" + configuration.getPort() + "/" + database
                 + options;
    return new DriverManagerDataSource(url, configuration.getUsername(), configuration.getPassword());
  }
}
