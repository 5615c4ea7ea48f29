-- The company server stand-in's tables: the app's content tables, then its own.
CREATE TABLE addonarticles(body VARCHAR, uptime INT, aid INT, archiveid INT, bodyflag INT);
CREATE TABLE addoncontents(body VARCHAR, uptime INT, aid INT, archiveid INT, bodyflag INT);
CREATE TABLE addonimages(body VARCHAR, uptime INT, aid INT, archiveid INT, bodyflag INT);
CREATE TABLE addshops(saleprice DOUBLE PRECISION, body VARCHAR, unit VARCHAR(250), brand VARCHAR(250), uptime INT, price DOUBLE PRECISION, aid INT, archiveid INT, bodyflag INT);
CREATE TABLE archives(litpic VARCHAR(100), shorttitle VARCHAR(36), description VARCHAR(255), writer VARCHAR(20), keywords VARCHAR(30), source VARCHAR(30), typeid INT, uptime INT, title VARCHAR(60), companyid INT, indexof SMALLINT, archiveid INT, articlecategoryid INT);
CREATE TABLE arctype(litpic VARCHAR(100), ishidden SMALLINT, typename VARCHAR(50), typeid INT, cnid VARCHAR(20), uptime INT, channeltypeid INT, indexof INT, nid VARCHAR(30), preid INT, companyid INT);
CREATE TABLE articlecategory(litpic VARCHAR(100), typeid INT, uptime INT, companyid INT, indexof SMALLINT, articlecategorysid VARCHAR(30), preid INT, articlecategoryname VARCHAR(50), articlecategoryid INT);
CREATE TABLE attachment(attachmentid INT, archiveid INT, filename VARCHAR(30), fileurl VARCHAR(50), filetype VARCHAR(30), uptime INT);
CREATE TABLE company(companyid INT, companysid VARCHAR(50), companyname VARCHAR(50), uptime INT, linkman VARCHAR(30), tel VARCHAR(30), qq VARCHAR(30), email VARCHAR(30), fax VARCHAR(30), address VARCHAR(30), longitude VARCHAR(15), latitude VARCHAR(15));
CREATE TABLE config(configid INT, companyid INT, configname VARCHAR(30), configvalue VARCHAR(500), uptime INT);
CREATE TABLE message(messageid INT, pre_messageid INT, companyid INT, memberid INT, iscompanysms SMALLINT, body VARCHAR(255), isback SMALLINT, sendtime INT, isread SMALLINT, readtime INT, delivered SMALLINT DEFAULT 0);
CREATE TABLE member(memberid INT, companyid INT, mobile VARCHAR(20), pwd VARCHAR(20));
CREATE TABLE companyorder(orderid INT, companyid INT, productid INT, memberid INT, linkman VARCHAR(30), telphone VARCHAR(30), number VARCHAR(10), remark VARCHAR(255));
CREATE TABLE appversion(versionid INT, appid VARCHAR(20), appver VARCHAR(20), isneed SMALLINT, intro VARCHAR(500), apkfile VARCHAR(100));
