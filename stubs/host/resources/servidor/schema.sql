-- Stand-in of the central server (the bookmaker's back office): its tables, in H2 (MSSQLServer mode).
-- Only the columns the app and the stand-in read or write. Money in reais where the app reads
-- doubles (valor, premio, valortotal), in cents where only the stand-in reads them.
DROP ALL OBJECTS;

-- Where the terminals reach the socket side (written at start).
CREATE TABLE servidor (ip VARCHAR(15), porta INT);

-- Cambistas: their password, terminal, unit and commission percentage.
CREATE TABLE cadastros (codigo INT PRIMARY KEY, nome VARCHAR(40), senha VARCHAR(20), npos INT,
    cidade INT, premio INT DEFAULT 0, comissao INT);

-- Terminals: the fields of the login answer.
CREATE TABLE terminais (num_pos INT PRIMARY KEY, senha VARCHAR(6), status CHAR(1), bloqueio CHAR(1),
    limiar INT, limite_dia INT, desc_acres CHAR(1), percentual CHAR(2), encerra_quina VARCHAR(8),
    encerra_sena VARCHAR(8), mensagem VARCHAR(100));

CREATE TABLE cidades (codigo INT, loja INT, senha VARCHAR(3), nome VARCHAR(40), confere_cotada_invertida INT);

CREATE TABLE extracao (ncodigo VARCHAR(2), nomenclatura VARCHAR(30), ordem INT, descricao VARCHAR(3),
    encerra VARCHAR(5), dom INT, seg INT, ter INT, qua INT, qui INT, sex INT, sáb INT, stus CHAR(1), unidade INT);

CREATE TABLE tabjogos (codigo INT, unidade INT, ext VARCHAR(1), disponibilidade INT);

CREATE TABLE configjogos (codigo INT PRIMARY KEY, descricao VARCHAR(30));

CREATE TABLE cotadas (unidade INT, cotadas VARCHAR(400));

-- Results by date "dd/MM/yy"; "---" marks a position the draw does not have.
CREATE TABLE resultados (data VARCHAR(8), next VARCHAR(2),
    pri VARCHAR(4) DEFAULT '---', seg VARCHAR(4) DEFAULT '---', ter VARCHAR(4) DEFAULT '---',
    qua VARCHAR(4) DEFAULT '---', qui VARCHAR(4) DEFAULT '---', sex VARCHAR(4) DEFAULT '---',
    setm VARCHAR(4) DEFAULT '---', oit VARCHAR(4) DEFAULT '---', non VARCHAR(4) DEFAULT '---',
    decm VARCHAR(4) DEFAULT '---', rs11 VARCHAR(4) DEFAULT '---', rs12 VARCHAR(4) DEFAULT '---',
    rs13 VARCHAR(4) DEFAULT '---', rs14 VARCHAR(4) DEFAULT '---', rs15 VARCHAR(4) DEFAULT '---',
    rs16 VARCHAR(4) DEFAULT '---', rs17 VARCHAR(4) DEFAULT '---', rs18 VARCHAR(4) DEFAULT '---',
    rs19 VARCHAR(4) DEFAULT '---', rs20 VARCHAR(4) DEFAULT '---',
    gr1 VARCHAR(2) DEFAULT '00', gr2 VARCHAR(2) DEFAULT '00', gr3 VARCHAR(2) DEFAULT '00',
    gr4 VARCHAR(2) DEFAULT '00', gr5 VARCHAR(2) DEFAULT '00', gr6 VARCHAR(2) DEFAULT '00',
    gr7 VARCHAR(2) DEFAULT '00', gr8 VARCHAR(2) DEFAULT '00', gr9 VARCHAR(2) DEFAULT '00',
    gr10 VARCHAR(2) DEFAULT '00', gr11 VARCHAR(2) DEFAULT '00', gr12 VARCHAR(2) DEFAULT '00',
    gr13 VARCHAR(2) DEFAULT '00', gr14 VARCHAR(2) DEFAULT '00', gr15 VARCHAR(2) DEFAULT '00',
    gr16 VARCHAR(2) DEFAULT '00', gr17 VARCHAR(2) DEFAULT '00', gr18 VARCHAR(2) DEFAULT '00',
    gr19 VARCHAR(2) DEFAULT '00', gr20 VARCHAR(2) DEFAULT '00');

CREATE TABLE resultados_quina (data VARCHAR(8), pri VARCHAR(80));
CREATE TABLE resultados_seninha (data VARCHAR(8), pri VARCHAR(80));
CREATE TABLE resultados_lotinha (data VARCHAR(8), pri VARCHAR(80));

-- Prizes by ticket (id_apsto); data "dd/MM/yy"; fechamento = the closing that counted it.
CREATE TABLE premiacao (id_apsto BIGINT, nsu VARCHAR(6), idpule VARCHAR(6), jogo INT, inicial VARCHAR(2),
    final VARCHAR(2), colocacao3 VARCHAR(2), tipo VARCHAR(2), aposta VARCHAR(40), valor DECIMAL(12, 2),
    premio DECIMAL(12, 2), extracao VARCHAR(30), nextracao VARCHAR(2), cambista INT, data VARCHAR(8),
    fechamento INT);

CREATE TABLE pules_pendentes (indice INT PRIMARY KEY, datahora TIMESTAMP, valortotal DECIMAL(12, 2),
    string_pule_pos VARCHAR(400), nextracoes VARCHAR(40), cambista INT, string_pule VARCHAR(200));

-- Placed pules: texto is the pule as the terminal sent it (date and time filled), valor its total
-- in cents, extracoes the draw codes; fechamento = the closing that counted it.
CREATE SEQUENCE seq_bilhete START WITH 100000101;
CREATE TABLE pules (bilhete BIGINT PRIMARY KEY, cambista INT, num_pos INT, nsu INT, idpule VARCHAR(6),
    data DATE, datahora TIMESTAMP, extracoes VARCHAR(40), valor INT, texto VARCHAR(4000),
    cancelada INT DEFAULT 0, fechamento INT);

-- Closings (cents); data = the last day the closing covers.
CREATE TABLE fechamentos (id INT IDENTITY PRIMARY KEY, cambista INT, data DATE, datahora TIMESTAMP,
    operador VARCHAR(4), movimento INT, comissao INT, premios INT, enviou INT, recebeu INT, devia INT,
    deve INT);

-- The three stored procedures, as Java functions (the driver turns the EXECUTE batches into SELECTs).
CREATE ALIAS configuracao_generica FOR 'stubs.servidor.Procedimentos.configuracaoGenerica';
CREATE ALIAS mvto_dia_cambista_cliente FOR 'stubs.servidor.Procedimentos.movimentoDia';
CREATE ALIAS repetir_bilhete_cliente FOR 'stubs.servidor.Procedimentos.repetirBilhete';
