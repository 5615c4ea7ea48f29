-- The company server stand-in's own data, applied after the company's first-run data.
INSERT INTO member(memberid, companyid, mobile, pwd) VALUES(1, 1, '13800000000', '123456');
INSERT INTO message(messageid, pre_messageid, companyid, memberid, iscompanysms, body, isback, sendtime, isread, readtime, delivered)
  VALUES(1, 0, 1, 1, 1, '您好，欢迎使用蓝海企业客户端！', 0, 400000000, 0, 0, 0);
INSERT INTO appversion(versionid, appid, appver, isneed, intro, apkfile)
  VALUES(1, '1001', '1.1', 0, '<p>新增产品订购，修复已知问题。</p>', 'ylxs_s-1.1.apk');
-- newer than the app's first-run data: a renamed column and a new article with a picture
UPDATE arctype SET typename='企业新闻', uptime=500000000 WHERE typeid=21;
INSERT INTO archives(litpic, shorttitle, description, writer, keywords, source, typeid, uptime, title, companyid, indexof, archiveid, articlecategoryid)
  VALUES('n2113.png', '新品发布会', '蓝海新品发布会圆满举行', '蓝海', '', '', 21, 500000000, '新品发布会', 1, 0, 2113, 0);
INSERT INTO addonarticles(body, uptime, aid, archiveid, bodyflag) VALUES('<p>蓝海新品发布会圆满举行。</p>', 500000000, 2113, 2113, 0);
