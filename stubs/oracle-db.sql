-- Stand-in for what the Oracle database holds that the Shutdown query reads: the running
-- OID server instances (ods.ods_process), owned by OID's own database user ODS, and the
-- database's instance 1 (gv$instance), named after the database: the SID that oidctl gets.
CREATE USER ods PASSWORD 'ods';
CREATE SCHEMA ods AUTHORIZATION ods;
CREATE TABLE ods.ods_process (serverid INT NOT NULL, instance INT NOT NULL);
CREATE TABLE gv$instance (instance_number INT NOT NULL, instance_name VARCHAR(64) NOT NULL);
INSERT INTO gv$instance VALUES (1, REGEXP_REPLACE(DATABASE_PATH(), '^.*/', ''));
