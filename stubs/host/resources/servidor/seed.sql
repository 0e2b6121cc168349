-- Stand-in of the central server (the bookmaker's back office): its starting data.
-- One unit (1), one terminal (1234) with one cambista (101, password 123456). Dates are relative
-- to the day the stand-in starts.
INSERT INTO servidor VALUES ('127.000.000.001', 0);

INSERT INTO cadastros (codigo, nome, senha, npos, cidade, premio, comissao) VALUES (101, 'CAMBISTA TESTE', '123456', 1234, 1, 0, 10);

INSERT INTO terminais VALUES (1234, '123456', 'N', 'N', 0, 0, '0', '00', '19:00:00', '20:00:00', 'BOA SORTE!');

INSERT INTO cidades VALUES (1, 0, '000', 'UNIDADE CENTRAL', 1);

-- Draws: one closes right after midnight (closed for the rest of the day), one at 23:59.
INSERT INTO extracao VALUES ('01', 'Corujinha', 1, 'COR', '00:01', 1, 1, 1, 1, 1, 1, 1, 'S', 1);
INSERT INTO extracao VALUES ('02', 'PT Manha', 2, 'PTM', '11:00', 1, 1, 1, 1, 1, 1, 1, 'S', 1);
INSERT INTO extracao VALUES ('03', 'PT Tarde', 3, 'PTT', '16:00', 1, 1, 1, 1, 1, 1, 1, 'S', 1);
INSERT INTO extracao VALUES ('05', 'Federal 19h', 4, 'FED', '19:00', 0, 0, 0, 1, 0, 0, 1, 'S', 1);
INSERT INTO extracao VALUES ('09', 'Noturna', 5, 'NOT', '23:59', 1, 1, 1, 1, 1, 1, 1, 'S', 1);
-- The instant draw (code 0W, which turns the menu's "Instantânea" on), open all day.
INSERT INTO extracao VALUES ('0W', 'Instantânea', 6, 'W10', '23:59', 1, 1, 1, 1, 1, 1, 1, 'S', 1);

-- Bet types of the unit (ids of DE.criarApostas).
INSERT INTO tabjogos VALUES (1, 1, '1', 1), (2, 1, '1', 1), (3, 1, '1', 1), (4, 1, '1', 1), (5, 1, '1', 1),
    (6, 1, '1', 1), (7, 1, '1', 1), (8, 1, '1', 1), (9, 1, '1', 1), (10, 1, '1', 1), (11, 1, '1', 1), (13, 1, '1', 1);

INSERT INTO configjogos VALUES (1, 'MILHAR'), (2, 'CENTENA'), (3, 'DEZENA'), (4, 'UNIDADE'), (5, 'GRUPO'),
    (6, 'DUQUE DE GRUPO'), (7, 'TERNO DE GRUPO'), (8, 'MILHAR CENTENA'), (9, 'DUQUE DE DEZENA'),
    (10, 'TERNO DE DEZENA'), (11, 'CENTENA INVERTIDA'), (13, 'MILHAR INVERTIDA');

INSERT INTO cotadas VALUES (1, '77770000');

-- Results: today's Corujinha (5 lines) and yesterday's Noturna (10 lines).
INSERT INTO resultados (data, next, pri, seg, ter, qua, qui, gr1, gr2, gr3, gr4, gr5)
    VALUES (FORMATDATETIME(CURRENT_DATE, 'dd/MM/yy'), '01', '4321', '0587', '9912', '3340', '1200', '06', '22', '03', '10', '25');
INSERT INTO resultados (data, next, pri, seg, ter, qua, qui, sex, setm, oit, non, decm,
    gr1, gr2, gr3, gr4, gr5, gr6, gr7, gr8, gr9, gr10)
    VALUES (FORMATDATETIME(DATEADD(dd, -1, CURRENT_DATE), 'dd/MM/yy'), '09', '1111', '2222', '3333', '4444', '5555',
    '6666', '7777', '8888', '9999', '0001', '03', '06', '09', '11', '14', '17', '20', '22', '25', '01');
INSERT INTO resultados_quina VALUES (FORMATDATETIME(CURRENT_DATE, 'dd/MM/yy'), '05-12-33-47-80');
INSERT INTO resultados_seninha VALUES (FORMATDATETIME(CURRENT_DATE, 'dd/MM/yy'), '03-14-25-36-47-58');
INSERT INTO resultados_lotinha VALUES (FORMATDATETIME(CURRENT_DATE, 'dd/MM/yy'), '01-02-04-05-07-09-10-12-13-15-17-19-20-22-25');

-- A pule of today on the Corujinha (Grupo 06, 1st prize, R$ 2,00), ticket 100000001, and its prize (R$ 36,00).
INSERT INTO pules (bilhete, cambista, num_pos, nsu, idpule, data, datahora, extracoes, valor, texto)
    VALUES (100000001, 101, 1234, 1, '111111', CURRENT_DATE, CAST(CURRENT_DATE AS TIMESTAMP), '01', 200,
    CONCAT('12201#000', FORMATDATETIME(CURRENT_DATE, 'ddMMyy'), '000000', FORMATDATETIME(CURRENT_DATE, 'ddMMyy'),
    '01@0511/0100000000062000200', '0000000200', '0000000200', '000001', '111111'));
INSERT INTO premiacao VALUES (100000001, '000001', '111111', 5, '1', '1', '0', '/', '06', 2.00, 36.00,
    'Corujinha', '01', 101, FORMATDATETIME(CURRENT_DATE, 'dd/MM/yy'), NULL);

-- Row 1 holds the share link Login reads (string_pule); it is no cambista's pule.
INSERT INTO pules_pendentes (indice, string_pule) VALUES (1, 'https://pix.example/validar?cambista=');
-- A pule waiting for validation, made an hour ago (Milhar 1234, 1st to 5th, R$ 2,00 on the Noturna).
INSERT INTO pules_pendentes VALUES (2, DATEADD(hh, -1, getdate()), 2.00,
    CONCAT(REPEAT('0', 72), '000', FORMATDATETIME(DATEADD(hh, -1, getdate()), 'ddMMyyHHmmss'),
    FORMATDATETIME(CURRENT_DATE, 'ddMMyy'), '01@0115/0100000012344000200', '00000200', '00000000000000'),
    '09', 101, NULL);
