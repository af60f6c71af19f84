-- Schema that the database behind jdbc/ABM must hold. The inserts of Parametros give no column
-- list, so the column order of the first three tables is the order of their values.

create table if not exists tbl_abm_perfiles (
    num_perfil integer,
    des_perfil varchar(100),
    des_prefijo varchar(50),
    des_afiliacion varchar(50),
    des_giro varchar(50),
    cve_fiid varchar(20),
    des_pre varchar(20),
    des_afi varchar(20),
    des_gir varchar(20)
);

create table if not exists tbl_abm_parametros (
    num_perfil integer,
    des_perfil varchar(100),
    des_prefijo varchar(50),
    des_grupo varchar(50),
    des_giro varchar(50),
    num_montomaximo varchar(20),
    num_montoacumulado varchar,
    num_transdia varchar(20),
    num_transacumulado varchar(20),
    num_dias varchar(20),
    des_horainicial varchar(10),
    des_horafinal varchar(10),
    num_activado integer,
    des_grp varchar(20),
    des_afi varchar(20),
    des_gir varchar(20),
    des_modo varchar(20),
    des_comercio varchar(20),
    des_tipotrans varchar(20),
    cve_fiid varchar(20),
    des_regla1 varchar,
    des_regla2 varchar
);

create table if not exists tbl_abm_logparametros (
    des_perfil varchar(100),
    des_prefijo varchar(50),
    des_grupo varchar(50),
    des_giro varchar(50),
    num_montomaximo varchar(20),
    num_montoacumulado varchar,
    num_transdia varchar(20),
    num_transacumulado varchar(20),
    num_dias varchar(20),
    des_horainicial varchar(10),
    des_horafinal varchar(10),
    num_activado integer,
    des_modo varchar(20),
    des_comercio varchar(20),
    des_tipotrans varchar(20),
    cve_fiid varchar(20),
    des_usuario varchar(50),
    fec_fecha date,
    fec_hora varchar(20)
);

create table if not exists tbl_abm_gruposprefijos (
    des_grupo varchar(50),
    cve_prefijo varchar(50),
    cve_fiid varchar(20)
);

create table if not exists tbl_abm_comercios (
    des_afiliacion varchar(50),
    cve_fiid varchar(20),
    des_nombre varchar(100),
    des_bloqueo varchar(20)
);

-- History of the merchant, prefix and giro groups, read by Consulta on the caller's SQL.
create table if not exists tbl_abm_loggruposcomercios (
    des_grupo varchar(50),
    num_afiliacion varchar(50),
    des_accion varchar(50),
    des_usuario varchar(50),
    fec_fecha date,
    fec_hora varchar(20)
);

create table if not exists tbl_abm_loggruposprefijos (
    des_grupo varchar(50),
    num_prefijo varchar(50),
    des_accion varchar(50),
    des_usuario varchar(50),
    fec_fecha date,
    fec_hora varchar(20)
);

create table if not exists tbl_abm_loggruposgiros (
    des_grupo varchar(50),
    num_giro varchar(50),
    des_accion varchar(50),
    des_usuario varchar(50),
    fec_fecha date,
    fec_hora varchar(20)
);
