create table if not exists t_monitor_dashboard (fid varchar(64));
create table if not exists t_monitor_cosmiceye_dashboard (fid varchar(64));
create table if not exists t_monitor_dashboard_relation (fid varchar(64), fdashboard varchar(64));
create table if not exists t_monitor_cosmiceye_relation (fid varchar(64), fdashboard varchar(64));
create table if not exists t_monitor_alarm_record (fstate varchar(16), flevel varchar(16), fip varchar(64));
