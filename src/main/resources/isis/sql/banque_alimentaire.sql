-- Tables and columns of banque_alimentaire that isis tools reads and writes.
CREATE DATABASE IF NOT EXISTS banque_alimentaire;
USE banque_alimentaire;

CREATE TABLE IF NOT EXISTS t_company (
  id_company VARCHAR(10) NOT NULL PRIMARY KEY,
  COMP_EAS VARCHAR(100),
  COMP_ENCODING VARCHAR(30),
  COMP_CONTENT_TYPE VARCHAR(60),
  ID_LANGUAGE VARCHAR(5),
  COMP_STYLE_SHEET VARCHAR(100),
  SERVER_MODE VARCHAR(10),
  lien_banque VARCHAR(10),
  use_vidanges TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS t_user (
  id_user VARCHAR(20) NOT NULL PRIMARY KEY,
  id_company VARCHAR(10),
  password VARCHAR(100),
  USER_NAME VARCHAR(50),
  USER_FIRST_NAME VARCHAR(50),
  id_language VARCHAR(5),
  rights VARCHAR(20),
  depot VARCHAR(10),
  birt_sha VARCHAR(64),
  lien_banque VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS t_programs (
  id_program VARCHAR(30) NOT NULL PRIMARY KEY,
  rights_modif VARCHAR(50),
  rights_consult VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS t_programs_user (
  id_user VARCHAR(20) NOT NULL,
  id_program VARCHAR(30) NOT NULL,
  rights_modif CHAR(1),
  rights_consult CHAR(1),
  PRIMARY KEY (id_user, id_program)
);

CREATE TABLE IF NOT EXISTS depots (
  id_depot VARCHAR(10) NOT NULL PRIMARY KEY,
  nom VARCHAR(60),
  id_company VARCHAR(10),
  actif TINYINT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS t_log_ftp (
  file VARCHAR(255),
  ts DATETIME,
  traitement VARCHAR(50)
);
