-- Fed to the mysql client on the source copy after the data pass: for every table <table> it
-- writes ztmp_<table>, one MD5 a row of the row's values in column order, each "v" and its text,
-- or "n" for null, joined by "|". The compare changelog takes the same hash in PostgreSQL, so a
-- value's text is one both servers give: binary as lower-case hex, BIT as a number, DATETIME,
-- TIMESTAMP and TIME with six fraction digits, DOUBLE and FLOAT (as the DOUBLE it converts to) as
-- the shortest decimal that reads back as the value, written out with no exponent. The row's text
-- is hashed as utf8mb4, as PostgreSQL hashes UTF-8, whatever the columns' character sets.
SET SESSION group_concat_max_len = 1048576;
DELIMITER //
BEGIN NOT ATOMIC
  DECLARE done BOOLEAN DEFAULT FALSE;
  DECLARE table_to_hash VARCHAR(64);
  DECLARE row_hash TEXT;
  DECLARE tables_to_hash CURSOR FOR
    SELECT table_name FROM information_schema.tables
    WHERE table_schema = DATABASE() AND table_type = 'BASE TABLE'
      AND table_name NOT LIKE 'ztmp\_%';
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = TRUE;

  OPEN tables_to_hash;
  hash_loop: LOOP
    FETCH tables_to_hash INTO table_to_hash;
    IF done THEN
      LEAVE hash_loop;
    END IF;
    SELECT CONCAT('MD5(CONVERT(CONCAT_WS(''|'', ',
                  GROUP_CONCAT(CONCAT('COALESCE(CONCAT(''v'', ', REPLACE(CASE
                      WHEN data_type LIKE '%binary' OR data_type LIKE '%blob' THEN 'LOWER(HEX(@))'
                      WHEN data_type = 'bit' THEN 'CAST(@ AS UNSIGNED)'
                      WHEN data_type IN ('datetime', 'timestamp')
                        THEN 'DATE_FORMAT(@, ''%Y-%m-%d %H:%i:%s.%f'')'
                      WHEN data_type = 'time' THEN 'TIME_FORMAT(@, ''%H:%i:%s.%f'')'
                      WHEN data_type IN ('double', 'float')
                        THEN 'IF(@ LIKE ''%e%'', CONCAT(IF(@ < 0, ''-'', ''''), IF(ABS(@) < 1,
                          CONCAT(''0.'', REPEAT(''0'', -1 - SUBSTRING_INDEX(@, ''e'', -1)),
                                 REGEXP_REPLACE(@, ''[-.]|e.*'', '''')),
                          RPAD(REGEXP_REPLACE(@, ''[-.]|e.*'', ''''),
                               SUBSTRING_INDEX(@, ''e'', -1) + 1, ''0''))), @)'
                      ELSE '@' END, '@', IF(data_type = 'float',
                                            CONCAT('CAST(`', column_name, '` AS DOUBLE)'),
                                            CONCAT('`', column_name, '`'))), '), ''n'')')
                               ORDER BY ordinal_position SEPARATOR ', '),
                  ') USING utf8mb4))')
      INTO row_hash
      FROM information_schema.columns
      WHERE table_schema = DATABASE() AND table_name = table_to_hash;
    EXECUTE IMMEDIATE CONCAT('DROP TABLE IF EXISTS `ztmp_', table_to_hash, '`');
    EXECUTE IMMEDIATE CONCAT('CREATE TABLE `ztmp_', table_to_hash, '` AS SELECT ', row_hash,
                             ' AS hash FROM `', table_to_hash, '`');
  END LOOP;
  CLOSE tables_to_hash;
END//
DELIMITER ;
